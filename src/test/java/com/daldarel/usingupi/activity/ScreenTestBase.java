/*
 * Before each test this starts a fresh WalletServer, writes its URL and a user key and token into
 * the app's preferences, and stops the server afterwards. Replies arrive on OkHttp threads and
 * reach the UI only when the main looper runs. The helpers therefore let tests repoint the base
 * URL, cut the network, run the looper until a condition holds, and read texts from the latest
 * dialog.
 */
package com.daldarel.usingupi.activity;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import prefs.PrefsManager;
import walletserver.WalletServer;

/** Starts the wallet server stand-in on a free port and points the app's settings at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {
    protected WalletServer server;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, and server.port() reports the port that was
        // chosen.
        server = new WalletServer(0);
        // commit writes synchronously, so a screen started right afterwards sees these values. The
        // order tests expect KEY1 and TOKEN1 to appear in the orders the server records.
        settings().edit()
                .putString(PrefsManager.KEY_BASE_URL, urlOf(server))
                .putString("user_key", "KEY1")
                .putString("user_token", "TOKEN1")
                .commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static String urlOf(WalletServer server) {
        return "http://127.0.0.1:" + server.port() + "/";
    }

    static void setBaseUrl(String url) {
        settings().edit().putString(PrefsManager.KEY_BASE_URL, url).commit();
    }

    /**
     * Brings the screen back (returnToScreen) after a status reply that is not JSON, five times
     * with the server unreachable, then six times answered: each failure must toast and each
     * answer show a new dialog. A status callback that kept its OkHttp thread would stop this.
     */
    void assertStatusChecksKeepRunning(Runnable returnToScreen) throws Exception {
        // With this extra path segment, status replies come back as something other than JSON, so
        // RequestSender reports ERROR.
        setBaseUrl(urlOf(server) + "none/");
        returnToScreen.run();
        // There is no condition to wait on here, so a fixed pause gives that check time to run
        // before the next phase starts.
        Thread.sleep(500);
        // Starting a server and stopping it at once leaves a port that nothing listens on. Each
        // check then fails to connect and must show the failure toast.
        WalletServer closed = new WalletServer(0);
        closed.stop();
        setBaseUrl(urlOf(closed));
        for (int i = 0; i < 5; i++) {
            returnToScreen.run();
            idleUntil(() -> "failed......".equals(ShadowToast.getTextOfLatestToast()));
        }
        setBaseUrl(urlOf(server));
        for (int i = 0; i < 6; i++) {
            // The dialog shown before the call is kept, so the wait ends only when a newer dialog
            // appears. This proves that each check still reaches the UI.
            Dialog shown = ShadowDialog.getLatestDialog();
            returnToScreen.run();
            idleUntil(() -> ShadowDialog.getLatestDialog() != shown);
        }
    }

    static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(PrefsManager.PREFS_NAME, Context.MODE_PRIVATE);
    }

    static void goOffline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes NetworkHelper.isConnected return false.
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    /** Runs the main looper until done holds, for ten seconds at most. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Each pass sleeps 20 ms to let background threads work, then runs queued main-thread work
        // such as results posted by RequestSender. After ten seconds the assertion fails with
        // "timed out".
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The text of a view in the dialog shown last, or null when it has no such view. */
    static String dialogText(int viewId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when no dialog has been shown yet, so an idleUntil condition can poll this
        // before any dialog exists.
        TextView view = dialog == null ? null : dialog.findViewById(viewId);
        return view == null ? null : view.getText().toString();
    }

    static void clickNavigation(Toolbar toolbar) {
        // The navigation icon is the toolbar's ImageButton child, and the first one found is
        // clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
                return;
            }
        }
        fail("no navigation button");
    }
}
