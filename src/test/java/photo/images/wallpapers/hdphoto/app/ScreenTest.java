/*
 * Base class for the Robolectric tests. Before each test it starts a server through AppHost to
 * answer the app's network requests, and subclasses change what is served through the server
 * field. Its helpers start a screen with string extras, poll the main looper until a condition
 * holds, and scroll a screen's NestedScrollView to its bottom.
 */
package photo.images.wallpapers.hdphoto.app;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.NestedScrollView;
import android.view.View;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import danidaniels.dani.daniels.wallpapers.photo.R;
import standin.AppHost;
import standin.StandInServer;

/** Starts screens as the host does, with the stand-in server answering the app's requests. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class ScreenTest {

    public static final String APP_NAME = "HD Wallpapers and Videos";
    /**
     * Tests swap the id or itag in this URL with replace to get other answers from the server.
     */
    public static final String STREAM = "https://www.youtube.com/videoplayback?id=Nt0Forest01&itag=18";

    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
    }

    /** Creates, starts and shows a screen with string extras given as name, value pairs. */
    public static <T extends Activity> ActivityController<T> start(Class<T> type, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        // Extras are read as name, value pairs, so the count must be even.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // setup takes the screen through create, start and resume and makes its window visible.
        return Robolectric.buildActivity(type, intent).setup();
    }

    public static <T extends Activity> T launch(Class<T> type, String... extras) {
        return start(type, extras).get();
    }

    /** Runs the main looper until the condition holds, while the app's requests are answered. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Fails after 15 seconds of wall time. Each round idles the looper first, so results that
        // background threads posted run before the check.
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < deadline);
            // The 20 ms sleep gives background threads time to finish their requests between
            // rounds.
            Thread.sleep(20);
        }
    }

    /** Lays the screen out and scrolls its list to the bottom, as a user's fling does. */
    public static void scrollToEnd(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Measuring and laying out the decor view at its current size sets the measured heights
        // that EndlessScrollListener compares against scrollY.
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getWidth(), decor.getHeight());
        NestedScrollView scrollView = activity.findViewById(R.id.scrollView);
        // Scrolling by the child's full height overshoots, but NestedScrollView clamps it to the
        // bottom, which is at least content height minus view height.
        scrollView.scrollTo(0, scrollView.getChildAt(0).getHeight());
    }
}
