// The app's host here, standing in for a device: starts the stand-in server, launches one declared
// activity under Robolectric with string extras as a launcher or another app would pass them, lets
// the screen's loads finish, prints what the screen shows and ends. Its media info provider plays
// the part of a device's decoder: it tells Robolectric's MediaPlayer how long a stream runs.
//   mvn -B -q test -Dtest=AppHost [-Dactivity=AudioListMainActivity] [-Dextras=videoId=Nt0Forest01,title=x]
package standin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AppHost {

    @Test
    public void run() throws Exception {
        startServer();
        Class<? extends Activity> declared = declaredActivity(System.getProperty("activity", "ImageListMainActivity"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), declared);
        // Extras go in only as strings, split at commas and then at the first '=', so a value can
        // hold '=' but not ','; an entry with no name is dropped. A launcher could also pass typed
        // extras.
        for (String extra : System.getProperty("extras", "").split(",")) {
            int equals = extra.indexOf('=');
            if (equals > 0) {
                intent.putExtra(extra.substring(0, equals), extra.substring(equals + 1));
            }
        }
        Activity activity = Robolectric.buildActivity(declared, intent).setup().get();
        System.out.println(settle(activity));
    }

    /** Starts the stand-in server and gives the media player each stream's length. */
    public static StandInServer startServer() throws Exception {
        final StandInServer server = StandInServer.start();
        // Plays the part of a device's decoder: a stream's length comes from the catalogue, and a
        // live or unknown URL gets null rather than a MediaInfo.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            int duration = server.durationMillis(ReflectionHelpers.getField(source, "dataSource"));
            return duration < 0 ? null : new ShadowMediaPlayer.MediaInfo(duration, 0);
        });
        return server;
    }

    /** Runs the main looper until the screen has not changed for a second, then returns it. */
    public static String settle(Activity activity) throws InterruptedException {
        String screen = "";
        long stableSince = System.currentTimeMillis();
        long deadline = stableSince + 20000;
        // Time moves for the app only while this loop idles the main looper; the loop stops once
        // the description has stayed the same for over a second, or after 20 seconds.
        while (System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            String now = describe(activity);
            if (!now.equals(screen)) {
                screen = now;
                stableSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - stableSince > 1000) {
                break;
            }
            Thread.sleep(50);
        }
        return screen;
    }

    /** The screen's title, its visible texts, images and controls, then the toasts shown so far. */
    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle() + "\n");
        describe(activity.getWindow().getDecorView(), out);
        for (Toast toast : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            out.append("Toast: ").append((String) ReflectionHelpers.getField(Shadow.extract(toast), "text")).append('\n');
        }
        return out.toString();
    }

    private static void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String kind = view.getClass().getSimpleName();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(kind).append(": ").append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            android.graphics.drawable.Drawable image = ((ImageView) view).getDrawable();
            out.append("  ").append(kind).append(": ").append(image.getIntrinsicWidth()).append('x').append(image.getIntrinsicHeight()).append(" image\n");
        } else if (view instanceof SeekBar) {
            out.append("  SeekBar: ").append(((SeekBar) view).getProgress()).append('/').append(((SeekBar) view).getMax()).append('\n');
        } else if (view instanceof ProgressBar) {
            out.append("  (loading)\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> declaredActivity(String name) throws Exception {
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(packageName, PackageManager.GET_ACTIVITIES).activities;
        StringBuilder known = new StringBuilder();
        for (ActivityInfo info : activities) {
            if (info.name.equals(name) || info.name.endsWith("." + name)) {
                return (Class<? extends Activity>) Class.forName(info.name);
            }
            known.append(' ').append(info.name.substring(info.name.lastIndexOf('.') + 1));
        }
        throw new IllegalArgumentException("No declared activity " + name + "; declared:" + known);
    }
}
