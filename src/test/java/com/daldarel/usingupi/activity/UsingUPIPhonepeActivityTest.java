/*
 * Drives the "Using UPI" screen, UsingUPIPhonepeActivity, with one UPI app registered in the
 * Robolectric package manager. Tapping a grid entry with an amount creates an order on the
 * WalletServer. When the reply arrives, the screen starts the chosen app for result with a upi
 * deeplink that carries the order id. Whatever the result code, the return leads to a status check
 * shown in a dialog, which the tests wait for with idleUntil.
 */
package com.daldarel.usingupi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.daldarel.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import model.UpiApp;

public class UsingUPIPhonepeActivityTest extends ScreenTestBase {

    /** Opens the screen with PhonePe installed as an app that answers upi://pay. */
    private static UsingUPIPhonepeActivity open() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.phonepe.app";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent().setData(Uri.parse("upi://pay")), info);
        return Robolectric.buildActivity(UsingUPIPhonepeActivity.class).setup().get();
    }

    /** Enters amount and taps PhonePe, the grid's second entry. */
    private static void tapPhonePe(UsingUPIPhonepeActivity activity, String amount) {
        activity.amountInput.setText(amount);
        // Position 1 is the installed app, which comes after the fixed "Testing" entry at position
        // 0. A null view is enough for the click handler.
        activity.upiGridView.performItemClick(null, 1, 1);
    }

    private static ShadowActivity.IntentForResult awaitStartedApp(UsingUPIPhonepeActivity activity) throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        // The app is started only after the create-order reply reaches the main looper, so this
        // waits until an activity started for result has been recorded.
        idleUntil(() -> shadow.peekNextStartedActivityForResult() != null);
        return shadow.getNextStartedActivityForResult();
    }

    @Test
    public void opensWithActionBarAndListsTestingThenInstalledApps() {
        settings().edit().putString("dmr_enabled", "true").commit();
        UsingUPIPhonepeActivity activity = open();
        assertEquals(activity.getString(R.string.using_upi), activity.toolbar.getTitle().toString());
        assertEquals(activity.toolbar.getTitle(), activity.getSupportActionBar().getTitle());
        assertNotNull(activity.toolbar.getNavigationIcon());
        assertEquals(View.VISIBLE, activity.dmrView.getVisibility());
        assertEquals(Color.WHITE, activity.mainButton.getCurrentTextColor());

        ListAdapter grid = activity.upiGridView.getAdapter();
        // There are two entries: the fixed "Testing" entry first, then the one registered app.
        assertEquals(2, grid.getCount());
        assertEquals("Testing", ((UpiApp) grid.getItem(0)).getName());
        assertEquals("com.phonepe.app", ((UpiApp) grid.getItem(1)).getPackageName());
        // A cell built by the adapter shows the app's name and a loaded icon.
        View cell = grid.getView(1, null, activity.upiGridView);
        assertEquals("PhonePe", ((TextView) cell.findViewById(R.id.upi_name)).getText().toString());
        assertNotNull(((ImageView) cell.findViewById(R.id.upi_icon)).getDrawable());

        settings().edit().remove("dmr_enabled").commit();
        // With the key removed, the default "false" hides the DMR view.
        assertEquals(View.GONE, open().dmrView.getVisibility());
    }

    @Test
    public void walletButtonsSwapTheSelection() {
        UsingUPIPhonepeActivity activity = open();
        activity.dmrButton.performClick();
        assertEquals("dmr", activity.tabType);
        assertEquals(Color.WHITE, activity.dmrButton.getCurrentTextColor());
        assertEquals(Color.BLACK, activity.mainButton.getCurrentTextColor());
        activity.mainButton.performClick();
        assertEquals("main", activity.tabType);
        assertEquals(Color.WHITE, activity.mainButton.getCurrentTextColor());
    }

    @Test
    public void blankAmountShowsErrorAndOfflineShowsNoNetworkDialog() {
        UsingUPIPhonepeActivity activity = open();
        // An empty amount shows the error text, and no dialog opens and no request is sent.
        tapPhonePe(activity, "");
        assertEquals(View.VISIBLE, activity.errorText.getVisibility());
        assertEquals(activity.getString(R.string.err_msg_rbl_amt), activity.errorText.getText().toString());
        assertNull(ShadowDialog.getLatestDialog());

        goOffline();
        tapPhonePe(activity, "100");
        assertEquals(activity.getString(R.string.oops), dialogText(R.id.dialog_title));
        assertEquals(activity.getString(R.string.no_network), dialogText(R.id.dialog_content));
    }

    @Test
    public void tappingAnAppCreatesTheOrderAndOpensItsDeeplinkInThatApp() throws Exception {
        UsingUPIPhonepeActivity activity = open();
        activity.dmrButton.performClick();
        // The tapped app's package goes into the order form along with the token, the wallet type,
        // the two-decimal amount and source android.
        tapPhonePe(activity, "300");
        ShadowActivity.IntentForResult started = awaitStartedApp(activity);

        Map<String, String> order = server.orders.get(activity.orderId);
        assertEquals("TOKEN1", order.get("token"));
        assertEquals("dmr", order.get("wallet_type"));
        assertEquals("300.00", order.get("amount"));
        assertEquals("com.phonepe.app", order.get("package_name"));
        assertEquals("android", order.get("source"));

        // The deeplink is started with request code 777 and is aimed explicitly at the tapped
        // package. Its tr parameter is the order id the server created.
        assertEquals(777, started.requestCode);
        assertEquals(Intent.ACTION_VIEW, started.intent.getAction());
        assertEquals("com.phonepe.app", started.intent.getPackage());
        assertEquals("upi", started.intent.getData().getScheme());
        assertEquals(activity.orderId, started.intent.getData().getQueryParameter("tr"));
    }

    @Test
    public void badAmountShowsTheServersCodeInThePopup() throws Exception {
        UsingUPIPhonepeActivity activity = open();
        tapPhonePe(activity, "0");
        idleUntil(() -> "FAILED".equals(dialogText(R.id.dialog_title)));
        assertEquals("Invalid amount: 0", dialogText(R.id.dialog_content));
        assertTrue(server.orders.isEmpty());
    }

    @Test
    public void emptyOrderReplyGivesTheRetryToast() {
        UsingUPIPhonepeActivity activity = open();
        // An empty status cannot be read as an order, so the screen shows a toast and starts no
        // app.
        activity.onResult("ORDERID", "");
        assertEquals(activity.getString(R.string.something_try), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void returningFromTheAppShowsTheOrderStatus() throws Exception {
        UsingUPIPhonepeActivity activity = open();
        tapPhonePe(activity, "100");
        ShadowActivity.IntentForResult started = awaitStartedApp(activity);

        // receiveResult sends the app's result back through onActivityResult, as if the app had
        // finished.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        idleUntil(() -> "PENDING".equals(dialogText(R.id.dialog_title)));
        assertTrue(dialogText(R.id.dialog_content).contains(activity.orderId));

        activity.orderId = "ORD999";
        // A cancelled result still starts a status check, here for an order the server does not
        // know.
        activity.onActivityResult(777, Activity.RESULT_CANCELED, null);
        idleUntil(() -> "FAILED".equals(dialogText(R.id.dialog_title)));
        assertEquals("No order ORD999", dialogText(R.id.dialog_content));

        // Status checks must keep reaching the screen after failed and unreadable replies.
        assertStatusChecksKeepRunning(() -> activity.onActivityResult(777, Activity.RESULT_CANCELED, null));
    }

    @Test
    public void toolbarBackClosesTheScreen() {
        UsingUPIPhonepeActivity activity = open();
        clickNavigation(activity.toolbar);
        assertTrue(activity.isFinishing());
    }
}
