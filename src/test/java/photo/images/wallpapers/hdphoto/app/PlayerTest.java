/*
 * Robolectric tests of the audio player screen, which plays the URL passed in the videoId extra
 * through its mediaPlayer field. They check play through an asynchronous prepare, seeking,
 * stopping and restarting, two failure paths, the bar snapping back while nothing plays, and the
 * download menu. Playback runs on ShadowMediaPlayer, so a prepare or seek completes only when
 * idleMainLooper runs.
 */
package photo.images.wallpapers.hdphoto.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.MediaPlayer;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import danidaniels.dani.daniels.wallpapers.photo.R;

public class PlayerTest extends ScreenTest {

    /**
     * Returns the resource id the button's drawable was created from, so the play and pause icons
     * compare as ints.
     */
    private static int icon(FloatingActionButton button) {
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playsSeeksAndStopsTheStream() throws Exception {
        // start is used instead of launch to keep the controller, so the test can destroy the
        // screen at its end.
        ActivityController<AudioMainActivity> controller = start(AudioMainActivity.class, "videoId", STREAM, "title", "Forest walk");
        AudioMainActivity activity = controller.get();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("Forest walk", ((TextView) activity.findViewById(R.id.tv)).getText().toString());
        FloatingActionButton play = activity.findViewById(R.id.button);
        SeekBar bar = activity.findViewById(R.id.seekbar);
        TextView time = activity.findViewById(R.id.textView);

        play.performClick();
        // The stream is prepared without holding up the screen, and plays once it is ready.
        assertEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(activity.mediaPlayer).getState());
        ShadowLooper.idleMainLooper();
        assertTrue(activity.mediaPlayer.isPlaying());
        // The bar's range becomes 602000 for this stream, and the button switches to the pause
        // icon.
        assertEquals(602000, bar.getMax());
        assertEquals(android.R.drawable.ic_media_pause, icon(play));

        bar.setProgress(7400);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // The time label updates from the bar at once, while the player's position reaches 7400
        // only after the looper runs the seek.
        assertEquals("0:08", time.getText().toString());
        ShadowLooper.idleMainLooper();
        assertEquals(7400, activity.mediaPlayer.getCurrentPosition());

        // A second click stops playback: the player field is set to null, the bar returns to 0 and
        // the play icon comes back.
        play.performClick();
        assertNull(activity.mediaPlayer);
        assertEquals(0, bar.getProgress());
        assertEquals(android.R.drawable.ic_media_play, icon(play));

        // A third click builds a new player, since the old one was dropped, and plays again once
        // prepared.
        play.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.mediaPlayer.isPlaying());
        controller.destroy();
    }

    @Test
    public void aStreamThatCanNotPlayIsToldAndTheNextClickStartsAnew() throws Exception {
        // A live video has no stream to play: setting it as the source fails at once.
        AudioMainActivity live = launch(AudioMainActivity.class, "videoId", STREAM.replace("Nt0Forest01", "Nt0Live0006"), "title", "Live");
        FloatingActionButton play = live.findViewById(R.id.button);
        play.performClick();
        assertTrue(ShadowToast.showedToast("something wrong!!!"));
        assertEquals(android.R.drawable.ic_media_play, icon(play));
        assertNull(live.mediaPlayer);

        // A stream that can't be reached fails while it is prepared.
        AudioMainActivity activity = launch(AudioMainActivity.class, "videoId", STREAM, "title", "Forest walk");
        play = activity.findViewById(R.id.button);
        play.performClick();
        // Reset drops earlier toasts, so the check sees only the toast from this error.
        ShadowToast.reset();
        // Raises the error a failing prepare would report.
        shadowOf(activity.mediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertTrue(ShadowToast.showedToast("something wrong!!!"));
        assertEquals(android.R.drawable.ic_media_play, icon(play));
        assertNull(activity.mediaPlayer);
        // Because the failed player was set to null, the next click starts from scratch and plays.
        play.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.mediaPlayer.isPlaying());
    }

    @Test
    public void movingTheBarWhileNothingPlaysSnapsItBack() {
        AudioMainActivity activity = launch(AudioMainActivity.class, "videoId", STREAM, "title", "Forest walk");
        // As on a device, stop() on a player that never started is an error.
        shadowOf(activity.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        SeekBar bar = activity.findViewById(R.id.seekbar);
        // setProgress calls the bar's listener as a drag would. With nothing playing, the listener
        // drops the unstarted player without a stop() that ASSERT would fail on, puts the bar back
        // to 0 and leaves 0:00.
        bar.setProgress(50);
        assertEquals(0, bar.getProgress());
        assertNull(activity.mediaPlayer);
        assertEquals("0:00", ((TextView) activity.findViewById(R.id.textView)).getText().toString());
    }

    @Test
    public void downloadMenuSavesTheStreamUnderTheTitle() throws Exception {
        AudioMainActivity activity = launch(AudioMainActivity.class, "videoId", STREAM, "title", "Forest walk");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(activity).clickMenuItem(R.id.down);
        assertTrue(ShadowToast.showedToast("Download Requesting......"));
        // Both toasts are already shown right after the click: first the request, then the start
        // of the download.
        assertTrue(ShadowToast.showedToast("Download Start......"));
        waitFor(() -> ShadowToast.showedToast("Download Folder Name: " + APP_NAME + " Phone Storage"));
        // The file goes in the app-name folder, named after the title with its space removed plus
        // .mp3, so "Forest walk" becomes Forestwalk.mp3.
        File saved = new File(Environment.getExternalStorageDirectory(), APP_NAME + "/Forestwalk.mp3");
        // ISO-8859-1 maps each byte to one char, so the binary body can be compared as text.
        String stream = new String(Files.readAllBytes(saved.toPath()), StandardCharsets.ISO_8859_1);
        // The body names id Nt0Forest01 and itag 18, so the stream in the given URL is the one
        // that was fetched.
        assertTrue(stream.startsWith("STAND-IN STREAM id=Nt0Forest01 itag=18\n"));

        // For an itag the server has no stream for, the download fails and "something wrong!!!" is
        // toasted.
        AudioMainActivity missing = launch(AudioMainActivity.class, "videoId", STREAM.replace("itag=18", "itag=99"), "title", "x");
        shadowOf(missing).clickMenuItem(R.id.down);
        waitFor(() -> ShadowToast.showedToast("something wrong!!!"));
    }
}
