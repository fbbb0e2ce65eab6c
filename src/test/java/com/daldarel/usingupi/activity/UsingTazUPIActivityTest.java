/*
 * Drives the load screen, UsingTazUPIActivity, through Robolectric against the WalletServer set up
 * by ScreenTestBase. Tests fill in the amount and tap the add button. They then use idleUntil to
 * wait for the dialog produced by the server reply or the gateway answer, and check the order the
 * server recorded. Other tests call onResult and onActivityResult directly to reach the reply and
 * return branches without a real payment.
 */
package com.daldarel.usingupi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.daldarel.R;
import com.tezgateway.sdk.TezGateway;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class UsingTazUPIActivityTest extends ScreenTestBase {

    private static UsingTazUPIActivity open() {
        // setup() runs create, start and resume, so the screen reads preferences that the test
        // wrote before this call.
        return Robolectric.buildActivity(UsingTazUPIActivity.class).setup().get();
    }

    private static void addMoney(UsingTazUPIActivity activity, String amount) {
        activity.amountInput.setText(amount);
        activity.findViewById(R.id.btn_add).performClick();
    }

    @Test
    public void opensWithToolbarAndShowsDmrRowOnlyForStoredTrue() {
        // A stored "true" shows the DMR row with the main wallet selected: white text on the main
        // button and black on the DMR button.
        settings().edit().putString("dmr_enabled", "true").commit();
        UsingTazUPIActivity activity = open();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.load), toolbar.getTitle().toString());
        assertNotNull(toolbar.getNavigationIcon());
        assertEquals(View.VISIBLE, activity.dmrLayout.getVisibility());
        assertEquals(Color.WHITE, activity.mainButton.getCurrentTextColor());
        assertEquals(Color.BLACK, activity.dmrButton.getCurrentTextColor());

        // The comparison is case-sensitive, so "True" hides the row.
        settings().edit().putString("dmr_enabled", "True").commit();
        assertEquals(View.GONE, open().dmrLayout.getVisibility());
    }

    @Test
    public void walletButtonsSwapTheSelection() {
        UsingTazUPIActivity activity = open();
        activity.dmrButton.performClick();
        assertEquals("dmr", activity.paymentMode);
        assertEquals(Color.WHITE, activity.dmrButton.getCurrentTextColor());
        assertEquals(Color.BLACK, activity.mainButton.getCurrentTextColor());
        activity.mainButton.performClick();
        assertEquals("main", activity.paymentMode);
        assertEquals(Color.WHITE, activity.mainButton.getCurrentTextColor());
    }

    @Test
    public void blankAmountShowsHintAndOfflineShowsNoNetworkDialog() {
        UsingTazUPIActivity activity = open();
        // Whitespace alone counts as blank: the hint shows, and no request is sent and no dialog
        // appears.
        addMoney(activity, "  ");
        assertEquals(View.VISIBLE, activity.errorText.getVisibility());
        assertEquals(activity.getString(R.string.hint_amt), activity.errorText.getText().toString());
        assertNull(ShadowDialog.getLatestDialog());

        goOffline();
        addMoney(activity, "100");
        // A valid amount hides the earlier hint before the network check fails.
        assertEquals(View.GONE, activity.errorText.getVisibility());
        assertEquals(activity.getString(R.string.oops), dialogText(R.id.dialog_title));
        assertEquals(activity.getString(R.string.network_conn), dialogText(R.id.dialog_content));
    }

    @Test
    public void addMoneyCreatesTheOrderAndTheGatewayAnswersPending() throws Exception {
        UsingTazUPIActivity activity = open();
        activity.dmrButton.performClick();
        // The padding is trimmed and the amount is formatted with two decimals, so " 250 " is
        // recorded as "250.00" with wallet type dmr.
        addMoney(activity, " 250 ");
        // The progress dialog stays up while the create-order call is in flight, and it is gone
        // once the pending dialog shows.
        assertTrue(activity.progressDialog.isShowing());
        idleUntil(() -> "Payment Pending".equals(dialogText(R.id.dialog_title)));

        Map<String, String> order = server.orders.get(activity.orderId);
        assertEquals("KEY1", order.get("user_key"));
        assertEquals("dmr", order.get("wallet_type"));
        assertEquals("250.00", order.get("amount"));
        assertEquals(activity.orderId, dialogText(R.id.dialog_content));
        assertFalse(activity.progressDialog.isShowing());
        // A successful order clears the amount field.
        assertEquals("", activity.amountInput.getText().toString());

        // Confirming the pending dialog closes the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void badAmountShowsTheServersCodeAndMessage() throws Exception {
        UsingTazUPIActivity activity = open();
        // The server rejects 0, records no order, and answers with the code FAILED and a message;
        // the screen shows these as the dialog's title and content.
        addMoney(activity, "0");
        idleUntil(() -> "FAILED".equals(dialogText(R.id.dialog_title)));
        assertEquals("Invalid amount: 0", dialogText(R.id.dialog_content));
        assertTrue(server.orders.isEmpty());
    }

    @Test
    public void gatewaySuccessShowsTheUtr() throws Exception {
        // Makes the gateway's next payment succeed with this UTR. The screen then shows SUCCESS
        // and "UTR " followed by the reference, instead of the pending dialog.
        TezGateway.answerNextPaymentForTest("UTR123", null);
        UsingTazUPIActivity activity = open();
        addMoney(activity, "100");
        idleUntil(() -> "SUCCESS".equals(dialogText(R.id.dialog_title)));
        assertEquals("UTR UTR123", dialogText(R.id.dialog_content));
    }

    @Test
    public void orderReplyWithoutDataOrBodyGivesAToast() {
        UsingTazUPIActivity activity = open();
        // An ORDERID reply whose data is null gives a toast saying so, and no payment starts.
        activity.onResult("ORDERID", "{\"orderid\":\"ORD7\",\"data\":null}");
        assertEquals("data = null", ShadowToast.getTextOfLatestToast());
        // A status that is not a JSON object falls back to the generic retry toast.
        activity.onResult("ORDERID", "[]");
        assertEquals(activity.getString(R.string.something_try), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void returningFromThePaymentShowsTheOrderStatus() throws Exception {
        UsingTazUPIActivity activity = open();
        addMoney(activity, "100");
        idleUntil(() -> "Payment Pending".equals(dialogText(R.id.dialog_title)));

        // Returning from the payment with request code 1 starts a status check for orderId, and
        // the server still reports that order as pending.
        activity.onActivityResult(1, Activity.RESULT_OK, null);
        idleUntil(() -> "PENDING".equals(dialogText(R.id.dialog_title)));
        assertTrue(dialogText(R.id.dialog_content).contains(activity.orderId));

        // For an order id the server does not know, the check answers FAILED with "No order "
        // followed by the id.
        activity.orderId = "ORD999";
        activity.onActivityResult(1, Activity.RESULT_OK, null);
        idleUntil(() -> "FAILED".equals(dialogText(R.id.dialog_title)));
        assertEquals("No order ORD999", dialogText(R.id.dialog_content));

        // Status checks must keep answering after failed and unreadable replies.
        assertStatusChecksKeepRunning(() -> activity.onActivityResult(1, Activity.RESULT_OK, null));
    }

    @Test
    public void toolbarBackClosesTheScreen() {
        UsingTazUPIActivity activity = open();
        clickNavigation(activity.findViewById(R.id.toolbar));
        assertTrue(activity.isFinishing());
    }
}
