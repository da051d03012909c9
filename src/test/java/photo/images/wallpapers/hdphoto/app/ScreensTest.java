/*
 * Tests that must hold on all six screens, each opened by launchScreen with the extras it needs.
 * They cover exiting on a second back press, the banner and native ads, and ad timers that run
 * once a screen has loaded. One further test checks that the embedded player loads the given id
 * once it is ready.
 */
package photo.images.wallpapers.hdphoto.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdView;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import danidaniels.dani.daniels.wallpapers.photo.R;
import photo.images.wallpapers.hdphoto.app.Gallery.ImageListMainActivity;
import photo.images.wallpapers.hdphoto.app.Gallery.MyImageViewActivity;

public class ScreensTest extends ScreenTest {

    /**
     * Indexes 0 to 4 pick a screen and any other picks the embedded video screen; the loops run 0
     * to 5.
     */
    private static Activity launchScreen(int screen) {
        switch (screen) {
            case 0: return launch(ImageListMainActivity.class);
            case 1: return launch(AudioListMainActivity.class);
            case 2: return launch(MyImageViewActivity.class, "url", "https://www.youtube.com/wallpapers/aurora.jpg");
            case 3: return launch(ProcessingMainActivity.class, "videoId", "Nt0Forest01", "title", "Forest walk");
            case 4: return launch(AudioMainActivity.class, "videoId", STREAM, "title", "Forest walk");
            default: return launch(NewVideoViewActvity.class, "videoId", "Nt0Forest01");
        }
    }

    @Test
    public void embeddedVideoLoadsTheGivenIdOnceThePlayerIsReady() throws Exception {
        Activity activity = launch(NewVideoViewActvity.class, "videoId", "Nt0Ocean002");
        // The player view's first child is read as a TextView whose text must come to contain the
        // id.
        TextView screen = (TextView) ((YouTubePlayerView) activity.findViewById(R.id.youtube_player_view)).getChildAt(0);
        waitFor(() -> screen.getText().toString().contains("Nt0Ocean002"));
    }

    @Test
    public void everyScreenExitsOnASecondBackWithinTwoSeconds() {
        for (int screen = 0; screen < 6; screen++) {
            Activity activity = launchScreen(screen);
            // The first back press toasts and keeps the screen; a second within two seconds
            // finishes it.
            activity.onBackPressed();
            assertEquals("Please click BACK again to EXITS", ShadowToast.getTextOfLatestToast());
            assertFalse(activity.isFinishing());
            activity.onBackPressed();
            assertTrue(activity.isFinishing());

            Activity slow = launchScreen(screen);
            slow.onBackPressed();
            // Advancing the clock 2001 ms puts the next press just past the two-second window, so
            // it counts as a first press again and toasts.
            ShadowLooper.idleMainLooper(2001, TimeUnit.MILLISECONDS);
            // Reset clears the first press's toast, so the assert can only see a toast made by the
            // second press.
            ShadowToast.reset();
            slow.onBackPressed();
            assertFalse(slow.isFinishing());
            assertEquals("Please click BACK again to EXITS", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void everyScreenShowsItsAdsAndRunsTheTimedOnesAfterALoad() throws Exception {
        for (int screen = 0; screen < 6; screen++) {
            Activity activity = launchScreen(screen);
            ViewGroup banner = activity.findViewById(R.id.banner_container);
            // An AdView with some text marks a loaded banner.
            waitFor(() -> banner.getChildAt(0) instanceof AdView && ((AdView) banner.getChildAt(0)).getText().length() > 0);
            // Screens 2 to 5 also carry a native ad with its title and an AdChoices view.
            if (screen >= 2) {
                LinearLayout nativeAd = activity.findViewById(R.id.native_ad_container);
                waitFor(() -> nativeAd.getChildCount() == 1);
                assertEquals("Ad: native_placement_id", ((TextView) nativeAd.findViewById(R.id.native_ad_title)).getText().toString());
                assertTrue(((ViewGroup) nativeAd.findViewById(R.id.ad_choices_container)).getChildAt(0) instanceof AdChoicesView);
            }
            if (screen < 2) {
                // The lists time their ads from the pages that scrolling loads.
                RecyclerView list = activity.findViewById(R.id.recycler_view);
                waitFor(() -> list.getAdapter() != null);
                // The first page's count is kept so the wait can see a second page appended.
                int firstPage = list.getAdapter().getItemCount();
                scrollToEnd(activity);
                waitFor(() -> list.getAdapter().getItemCount() > firstPage);
            } else if (screen == 3) {
                // Screen 3 has loaded once its stream links arrive and its loading layout hides.
                waitFor(() -> activity.findViewById(R.id.rl1).getVisibility() == View.GONE);
            }
            // After two minutes of looper time every timed ad has run, and the two screens holding
            // an interstitial must show it invalidated.
            ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
            if (activity instanceof AudioListMainActivity) {
                assertTrue(((AudioListMainActivity) activity).interstitialAd.isAdInvalidated());
            } else if (activity instanceof ProcessingMainActivity) {
                assertTrue(((ProcessingMainActivity) activity).interstitialAd.isAdInvalidated());
            }
        }
    }
}
