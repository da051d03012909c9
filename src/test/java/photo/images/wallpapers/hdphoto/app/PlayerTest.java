package photo.images.wallpapers.hdphoto.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import danidaniels.dani.daniels.wallpapers.photo.R;

public class PlayerTest extends ScreenTest {

    private static int icon(FloatingActionButton button) {
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playsSeeksAndStopsTheStream() throws Exception {
        ActivityController<AudioMainActivity> controller = start(AudioMainActivity.class, "videoId", STREAM, "title", "Forest walk");
        AudioMainActivity activity = controller.get();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("Forest walk", ((TextView) activity.findViewById(R.id.tv)).getText().toString());
        FloatingActionButton play = activity.findViewById(R.id.button);
        SeekBar bar = activity.findViewById(R.id.seekbar);
        TextView time = activity.findViewById(R.id.textView);

        play.performClick();
        assertTrue(activity.mediaPlayer.isPlaying());
        assertEquals(602000, bar.getMax());
        assertEquals(android.R.drawable.ic_media_pause, icon(play));

        bar.setProgress(7400);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals("0:08", time.getText().toString());
        ShadowLooper.idleMainLooper();
        assertEquals(7400, activity.mediaPlayer.getCurrentPosition());

        play.performClick();
        assertNull(activity.mediaPlayer);
        assertEquals(0, bar.getProgress());
        assertEquals(android.R.drawable.ic_media_play, icon(play));

        play.performClick();
        assertTrue(activity.mediaPlayer.isPlaying());
        controller.destroy();
    }

    @Test
    public void movingTheBarWhileNothingPlaysSnapsItBack() {
        AudioMainActivity activity = launch(AudioMainActivity.class, "videoId", STREAM, "title", "Forest walk");
        SeekBar bar = activity.findViewById(R.id.seekbar);
        bar.setProgress(50);
        assertEquals(0, bar.getProgress());
        assertNull(activity.mediaPlayer);
        assertEquals("0:00", ((TextView) activity.findViewById(R.id.textView)).getText().toString());
    }

    @Test
    public void downloadMenuSavesTheStreamUnderTheTitle() throws Exception {
        AudioMainActivity activity = launch(AudioMainActivity.class, "videoId", STREAM, "title", "Forest walk");
        shadowOf(activity).clickMenuItem(R.id.down);
        assertTrue(ShadowToast.showedToast("Download Requesting......"));
        assertTrue(ShadowToast.showedToast("Download Start......"));
        waitFor(() -> ShadowToast.showedToast("Download Folder Name: " + APP_NAME + " Phone Storage"));
        File saved = new File(Environment.getExternalStorageDirectory(), APP_NAME + "/Forestwalk.mp3");
        String stream = new String(Files.readAllBytes(saved.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(stream.startsWith("STAND-IN STREAM id=Nt0Forest01 itag=18\n"));

        AudioMainActivity missing = launch(AudioMainActivity.class, "videoId", STREAM.replace("itag=18", "itag=99"), "title", "x");
        shadowOf(missing).clickMenuItem(R.id.down);
        waitFor(() -> ShadowToast.showedToast("something wrong!!!"));
    }
}
