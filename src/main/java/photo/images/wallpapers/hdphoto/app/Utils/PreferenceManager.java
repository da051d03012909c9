/*
 * Stores the video list's continuation token in the app's private SharedPreferences, named after
 * the package. init must run before either accessor, since both use the static preferences field,
 * which is null until then.
 */
package photo.images.wallpapers.hdphoto.app.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the video list's continuation token in SharedPreferences. "so" stands for no token.
 */
public class PreferenceManager {

    private static final String CONTINUATION_TOKEN = "continuation_token";

    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static String getContinuationToken() {
        return preferences.getString(CONTINUATION_TOKEN, "so");
    }

    public static void setContinuationToken(String token) {
        // apply updates the in-memory value at once and writes to disk later, so an immediate get
        // sees the new token.
        preferences.edit().putString(CONTINUATION_TOKEN, token).apply();
    }
}
