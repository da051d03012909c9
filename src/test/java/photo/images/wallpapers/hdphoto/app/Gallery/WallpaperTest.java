/*
 * Robolectric tests of the wallpaper grid and the image viewer, each run against the server that
 * ScreenTest starts before every test. The grid test loads pages by scrolling and follows the item
 * count from 10 to 20 to 25, then checks that a fourth page adds nothing. The other tests cover an
 * empty catalogue, showing and saving an image, permission requests, and a missing image. Every
 * wait goes through waitFor, which idles the main looper until the server's answers reach the
 * screen.
 */
package photo.images.wallpapers.hdphoto.app.Gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import danidaniels.dani.daniels.wallpapers.photo.R;
import photo.images.wallpapers.hdphoto.app.ScreenTest;

public class WallpaperTest extends ScreenTest {

    @Test
    public void gridLoadsPagesAsItScrollsAndOpensTheViewer() throws Exception {
        ImageListMainActivity activity = launch(ImageListMainActivity.class);
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        ProgressBar spinner = activity.findViewById(R.id.pb);
        // The adapter is set only once a valid first page arrives, as the empty-catalogue test
        // shows, so its presence marks the first answer.
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(10, grid.getAdapter().getItemCount());
        // After a valid first page, rl1, the loading layout, is hidden and rl2 is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.rl1).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl2).getVisibility());

        View first = grid.getChildAt(0);
        // Waits for a decoded bitmap wider than 32 pixels, so a drawable 32 pixels wide or less
        // does not count as the loaded thumbnail.
        waitFor(() -> ((ImageView) first.findViewById(R.id.iv_photo)).getDrawable() instanceof BitmapDrawable
                && ((ImageView) first.findViewById(R.id.iv_photo)).getDrawable().getIntrinsicWidth() > 32);
        String size = ((TextView) first.findViewById(R.id.tv_TimeDuration)).getText().toString();
        // The label reads like "1234 KB"; removing the suffix leaves an integer that must fall
        // between 500 and 3000.
        int kilobytes = Integer.parseInt(size.replace(" KB", ""));
        assertTrue(size, kilobytes >= 500 && kilobytes <= 3000);

        scrollToEnd(activity);
        // Each bottom hit adds one page, first 10 to reach 20, then 5 more to reach 25, so the
        // catalogue ends on page 3.
        waitFor(() -> grid.getAdapter().getItemCount() == 20);
        scrollToEnd(activity);
        waitFor(() -> grid.getAdapter().getItemCount() == 25);
        // Page 4 is past the catalogue's end: "valid" is "false", and nothing is added.
        scrollToEnd(activity);
        // The spinner shows as soon as page 4 is asked for and hides once its answer arrives.
        assertEquals(View.VISIBLE, spinner.getVisibility());
        waitFor(() -> spinner.getVisibility() == View.GONE);
        assertEquals(25, grid.getAdapter().getItemCount());
        // The list did not grow, so reaching the bottom again asks for nothing.
        scrollToEnd(activity);
        assertEquals(View.GONE, spinner.getVisibility());

        grid.getChildAt(0).findViewById(R.id.ll_MainLayout).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyImageViewActivity.class.getName(), opened.getComponent().getClassName());
        // The viewer receives the full image URL: a lowercase name under the wallpapers path,
        // ending in .jpg.
        assertTrue(opened.getStringExtra("url").matches("https://www\\.youtube\\.com/wallpapers/[a-z]+\\.jpg"));
    }

    @Test
    public void anInvalidFirstPageKeepsTheLoadingLayout() throws Exception {
        // The ids are copied before the server's list is emptied, and the finally block puts them
        // back even when an assertion fails.
        List<String> catalogue = new ArrayList<>(server.wallpaperIds());
        server.wallpaperIds().clear();
        try {
            ImageListMainActivity activity = launch(ImageListMainActivity.class);
            // No visible change marks the invalid answer's arrival, so the test runs the looper
            // for three seconds instead.
            long end = System.currentTimeMillis() + 3000;
            waitFor(() -> System.currentTimeMillis() > end);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.rl1).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.rl2).getVisibility());
            assertNull(((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter());
        } finally {
            server.wallpaperIds().addAll(catalogue);
        }
    }

    @Test
    public void viewerShowsTheImageAndDownloadsIt() throws Exception {
        MyImageViewActivity activity = launch(MyImageViewActivity.class, "url", "https://www.youtube.com/wallpapers/aurora.jpg");
        // The title is the app name in capitals, with the up arrow enabled in the action bar.
        assertEquals(APP_NAME.toUpperCase(), activity.getTitle().toString());
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // The viewer asks for storage permission as soon as it opens, before any download.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        waitFor(() -> activity.findViewById(R.id.progress).getVisibility() == View.GONE);
        assertTrue(((ImageView) activity.findViewById(R.id.image_preview)).getDrawable() instanceof BitmapDrawable);

        // Permission is granted only after the launch request, so the click finds it held and
        // saves the file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.download).performClick();
        waitFor(() -> ShadowToast.showedToast("Phone Storage Download Folder " + APP_NAME));
        // The file lands in the "<app name> App" folder of external storage, named with 13 digits
        // plus .jpeg.
        File[] saved = new File(Environment.getExternalStorageDirectory(), APP_NAME + " App").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("\\d{13}\\.jpeg"));
        byte[] image = Files.readAllBytes(saved[0].toPath());
        // FF D8 opens every JPEG file, so the saved bytes are an image and not some other body.
        assertEquals((byte) 0xFF, image[0]);
        assertEquals((byte) 0xD8, image[1]);
    }

    @Test
    public void aDeclinedPermissionIsAskedForAgainOnDownload() {
        // With the rationale flag set, the viewer makes no request at launch and asks instead when
        // download is clicked.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        MyImageViewActivity activity = launch(MyImageViewActivity.class, "url", "https://www.youtube.com/wallpapers/aurora.jpg");
        assertNull(shadowOf(activity).getLastRequestedPermission());
        activity.findViewById(R.id.download).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void aMissingImageHidesTheSpinnerAndItsDownloadFails() throws Exception {
        // Permission is granted before launch, so no request is made at all.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MyImageViewActivity activity = launch(MyImageViewActivity.class, "url", "https://www.youtube.com/wallpapers/missing.jpg");
        assertNull(shadowOf(activity).getLastRequestedPermission());
        waitFor(() -> activity.findViewById(R.id.progress).getVisibility() == View.GONE);

        activity.findViewById(R.id.download).performClick();
        // The download of an image the server does not have ends in the "error" toast.
        waitFor(() -> ShadowToast.showedToast("error"));
    }
}
