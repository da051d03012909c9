/*
 * Tests the video list, the stream-link screen and the step from one to the other. The list pages
 * through search results with a continuation token kept by PreferenceManager. Once the token is
 * "so" it loads the channel's videos once and then stops. The link screen makes one button per
 * stream and opens the player with that stream's URL in videoId.
 */
package photo.images.wallpapers.hdphoto.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import danidaniels.dani.daniels.wallpapers.photo.R;
import photo.images.wallpapers.hdphoto.app.Utils.PreferenceManager;
import photo.images.wallpapers.hdphoto.app.model.VideoItem;

public class VideoTest extends ScreenTest {

    @Test
    public void listFollowsTheSearchPagesThenTheChannelAndOpensAVideo() throws Exception {
        AudioListMainActivity activity = launch(AudioListMainActivity.class);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Page 1 holds 8 matches, one of them live, and an entry of another kind.
        waitFor(() -> list.getAdapter() != null);
        // 8 matches less the live one gives 7 rows, and the entry of another kind adds none.
        assertEquals(7, list.getAdapter().getItemCount());
        // activity.videos backs the adapter; every title must contain Nature and none may start
        // with Live.
        for (VideoItem video : activity.videos) {
            assertTrue(video.title, video.title.contains("Nature") && !video.title.startsWith("Live"));
        }
        View row = list.getChildAt(0);
        assertEquals(activity.videos.get(0).title, ((TextView) row.findViewById(R.id.title)).getText().toString());
        // The length text has only digits and colons, and the view count ends in " views".
        assertTrue(((TextView) row.findViewById(R.id.tv_TimeDuration)).getText().toString().matches("[\\d:]+"));
        assertTrue(((TextView) row.findViewById(R.id.viewCount)).getText().toString().endsWith(" views"));
        ImageView thumbnail = row.findViewById(R.id.iv_photo);
        waitFor(() -> thumbnail.getDrawable() instanceof BitmapDrawable && thumbnail.getDrawable().getIntrinsicWidth() > 32);

        scrollToEnd(activity);
        waitFor(() -> list.getAdapter().getItemCount() == 14);
        // The second page leaves a token stored, so another search page follows.
        assertFalse(PreferenceManager.getContinuationToken().equals("so"));
        scrollToEnd(activity);
        waitFor(() -> list.getAdapter().getItemCount() == 18);
        // The third page adds 4 rows and stores "so", meaning the search has no further pages.
        assertEquals("so", PreferenceManager.getContinuationToken());
        // With no token left, the channel's videos page is loaded and appended.
        scrollToEnd(activity);
        // The channel's page adds 9 rows, taking the list from 18 to 27.
        waitFor(() -> list.getAdapter().getItemCount() == 27);
        assertTrue(activity.videos.stream().anyMatch(video -> video.title.equals("Galaxy Wallpaper Animation")));
        // The channel's page had no continuation, so reaching the end again asks for nothing.
        ShadowToast.reset();
        scrollToEnd(activity);
        // The missing "Processing......" toast shows that no request was made.
        assertFalse(ShadowToast.showedToast("Processing......"));
        assertEquals(View.GONE, activity.findViewById(R.id.rl1).getVisibility());

        list.getChildAt(0).findViewById(R.id.ll).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProcessingMainActivity.class.getName(), opened.getComponent().getClassName());
        // A row's click passes its video's id and title on to the link screen.
        assertEquals(activity.videos.get(0).videoId, opened.getStringExtra("videoId"));
        assertEquals(activity.videos.get(0).title, opened.getStringExtra("title"));
    }

    @Test
    public void streamLinksMakeOneButtonPerFormatAndOpenThePlayer() throws Exception {
        ActivityController<ProcessingMainActivity> controller = start(ProcessingMainActivity.class, "videoId", "Nt0Forest01", "title", "Forest walk");
        ProcessingMainActivity activity = controller.get();
        LinearLayout links = activity.findViewById(R.id.ll);
        // Three buttons, one per stream of Nt0Forest01; the last reads "Link: 2", so the labels
        // count from 0.
        waitFor(() -> links.getChildCount() == 3);
        assertEquals("Forest walk", ((TextView) activity.findViewById(R.id.tv)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.rl1).getVisibility());
        assertEquals("Link: 2", ((Button) links.getChildAt(2)).getText().toString());

        links.getChildAt(1).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(AudioMainActivity.class.getName(), opened.getComponent().getClassName());
        // The second button opens the player with its stream's URL, itag 17, in the extra named
        // videoId.
        assertEquals("https://www.youtube.com/videoplayback?id=Nt0Forest01&itag=17", opened.getStringExtra("videoId"));
        assertEquals("Forest walk", opened.getStringExtra("title"));

        // Leaving the screen cancels the ads that the response timed.
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
        // Two minutes later the interstitial is still not invalidated, because destroying the
        // screen cancelled its timer.
        assertFalse(activity.interstitialAd.isAdInvalidated());
    }

    @Test
    public void videosWithoutFormatsGiveNoButtonsAndAnErrorAnswerIsToasted() throws Exception {
        // An unknown id and a live video both answer with no formats, so loading hides and no
        // buttons are made.
        for (String videoId : new String[]{"Zz0Unknown1", "Nt0Live0006"}) {
            ProcessingMainActivity activity = launch(ProcessingMainActivity.class, "videoId", videoId, "title", "t");
            waitFor(() -> activity.findViewById(R.id.rl1).getVisibility() == View.GONE);
            assertEquals(videoId, 0, ((LinearLayout) activity.findViewById(R.id.ll)).getChildCount());
        }
        ProcessingMainActivity activity = launch(ProcessingMainActivity.class, "videoId", "not an id", "title", "t");
        // An id the server rejects gets an error answer, which is toasted, while the loading
        // layout stays visible.
        waitFor(() -> ShadowToast.showedToast("Invalid video id"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl1).getVisibility());
    }
}
