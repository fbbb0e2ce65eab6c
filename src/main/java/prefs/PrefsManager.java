/*
 * Wraps the app's private SharedPreferences file for the screens. Each getter reads one key and
 * falls back to a default when the key is missing, and buildUrl joins the stored base URL to a
 * relative path. The tests point the app at a local server by writing KEY_BASE_URL.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.view.Window;

import common.AppConstants;

/**
 * The app's stored settings: the signed-in user's key and token, whether the DMR wallet is
 * offered, and the wallet server's base URL, which buildUrl puts in front of every server path.
 */
public class PrefsManager {
    public static final String PREFS_NAME = "wallet_prefs";
    public static final String KEY_BASE_URL = "base_url";
    /** The wallet server stand-in (stubs/server) on this machine, at its default port. */
    private static final String DEFAULT_BASE_URL = "http://127.0.0.1:8080/";

    private final SharedPreferences prefs;

    public PrefsManager(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Colours the status bar with the app's primary colour and keeps its icons light. */
    public void applyWindowStyle(Window window, View decorView) {
        window.setStatusBarColor(Color.parseColor(AppConstants.COLOR_PRIMARY));
        // Clears only the light-status-bar flag and keeps all the other flags, so the status bar
        // icons are drawn light on the coloured bar.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /** The stored flag as text; only "true" shows the DMR choice. */
    public String getDmrEnabled() {
        // A missing key gives "false". The value is text, so in the tests both "True" and a
        // removed key hide the DMR row.
        return prefs.getString("dmr_enabled", "false");
    }

    public String getUserKey() {
        // An unset key, like an unset token below, gives an empty string and never null.
        return prefs.getString("user_key", "");
    }

    public String getUserToken() {
        return prefs.getString("user_token", "");
    }

    /** The base URL setting followed by path, e.g. "http://127.0.0.1:8080/" + "api/upi/status". */
    public String buildUrl(String path) {
        // This is plain concatenation, so the base must end with '/' and the path must not start
        // with one. For example, a base ending in '/' plus "api/upi/create_order" gives a single
        // slash between the two parts.
        return prefs.getString(KEY_BASE_URL, DEFAULT_BASE_URL) + path;
    }
}
