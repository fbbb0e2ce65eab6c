/*
 * Screen where the user enters an amount, picks a wallet type ("main" or "dmr"), creates an order
 * on a server and pays for it through TezGateway. The flow runs onClick on btn_add, then
 * validateAmount, then createOrder, which sends a form map through RequestSender with this
 * activity as ResultListener. onResult parses the order reply, builds PaymentData from the
 * returned links and calls launchPayment, whose callbacks show a dialog and finish the activity.
 * When a result comes back in onActivityResult, fetchOrderStatus posts the order id to the
 * callback URL, and OrderCallback shows the status. orderId and callbackUrl are written by
 * onResult and read later, so they only refer to a real order after a successful create call.
 */
package com.daldarel.usingupi.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.daldarel.R;
import com.tezgateway.sdk.TezGateway;
import com.tezgateway.sdk.interfaces.TezPaymentCallback;
import com.tezgateway.sdk.models.PaymentData;

import dialog.MessageDialog;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import prefs.PrefsManager;

import listener.ResultListener;

import resource.ResourceHelper;

import logging.ErrorLogger;

import common.AppConstants;
import common.NetworkHelper;

import request.RequestSender;

import api.ApiClientFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UsingTazUPIActivity extends AppCompatActivity implements View.OnClickListener , ResultListener {


    /**
     * Log tag passed to ErrorLogger here and used by OrderCallback's debug log.
     */
    public static final String TAG = UsingTazUPIActivity.class.getSimpleName();
    /**
     * Set to this in onCreate, so it is the activity itself; the casts to Activity in
     * launchPayment's dialogs depend on that.
     */
    public Context appContext;
    public PrefsManager prefs;

    public EditText amountInput;
    public TextView errorText;
    public LinearLayout dmrLayout;
    public Button mainButton, dmrButton;
    /**
     * Set to this in onCreate and handed to RequestSender, so the create-order reply arrives in
     * onResult.
     */
    public ResultListener resultListener;
    public ProgressDialog progressDialog;
    /**
     * Holds the last status dialog, written by OrderCallback and the payment callbacks, and
     * dismissed in onDestroy.
     */
    public MessageDialog alertDialog;

    /**
     * paymentMode is sent as the wallet type and starts as "main" to match the initial button
     * colours. The order fields stay "0" until onResult overwrites them, so a status check before
     * that posts orderId "0".
     */
    public String paymentMode = "main", orderId = "0", deepLink = "0", callbackUrl = "0", intPermit = "0", pendingText = "";


    static {
        // Runs once when the class loads, before any instance exists, and turns on AppCompat's
        // process-wide loading of vector drawables from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Returns the field set in onCreate, so it gives null if called before onCreate.
     */
    public static Context getAppContext(UsingTazUPIActivity activity) {
        return activity.appContext;
    }

    /**
     * The isShowing checks let showProgress and hideProgress be called repeatedly; onResult calls
     * hideProgress even when the dialog is not showing.
     */
    private void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Only rejects blank input after trimming: "  " shows the hint and returns false, while "0" or
     * "abc" returns true. Any exception is logged and also counts as invalid.
     */
    private boolean validateAmount() {
        try {
            if (amountInput.getText().toString().trim().isEmpty()) {
                errorText.setText(R.string.hint_amt);
                errorText.setVisibility(View.VISIBLE);
                focusAmountInput(amountInput);
                return false;
            }
            errorText.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.getInstance().log(TAG);
            ErrorLogger.getInstance().recordException(e);
            return false;
        }
        return true;
    }


    /**
     * The keyboard is forced visible only when focus was granted, which overrides the
     * ALWAYS_HIDDEN mode set in onCreate.
     */
    private void focusAmountInput(View v) {
        if (v.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            if (NetworkHelper.INSTANCE.isConnected(appContext)) {
                Toast.makeText(appContext, AppConstants.PAYMENT_CHECK_MESSAGE, Toast.LENGTH_LONG).show();
                // Back from the payment app: ask the server for the order status
                if (!isFinishing()) {
                    // fetchOrderStatus runs on a plain new thread, and its reply comes back to
                    // OrderCallback.
                    new Thread(this::fetchOrderStatus).start();
                }
            }
        } catch (Exception e) {
            ErrorLogger.getInstance().log(TAG);
            ErrorLogger.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            int id = v.getId();
            // The two branches mirror each other: the chosen button gets white text and the
            // selector background, and the other gets black text and the edittext background. Only
            // paymentMode affects the request.
            if (id == R.id.main) {
                paymentMode = "main";
                mainButton.setTextColor(Color.WHITE);
                mainButton.setBackground(ResourceHelper.getDrawable(appContext, R.drawable.abc_android_selector_iconcolor));
                dmrButton.setTextColor(Color.BLACK);
                dmrButton.setBackground(ResourceHelper.getDrawable(appContext, R.drawable.abc_android_edittext_icon));
            } else if (id == R.id.dmr) {
                paymentMode = "dmr";
                mainButton.setTextColor(Color.BLACK);
                mainButton.setBackground(ResourceHelper.getDrawable(appContext, R.drawable.abc_android_edittext_icon));
                dmrButton.setTextColor(Color.WHITE);
                dmrButton.setBackground(ResourceHelper.getDrawable(appContext, R.drawable.abc_android_selector_iconcolor));
            } else if (id == R.id.btn_add) {
                if (validateAmount()) {
                    // The amount is sent as trimmed text, so " 150 " becomes "150".
                    createOrder(paymentMode, amountInput.getText().toString().trim());
                }
            }
        } catch (Exception e) {
            ErrorLogger.getInstance().log(TAG);
            ErrorLogger.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_tazupi);
        // A separate PrefsManager built on the activity styles the window, while prefs uses the
        // application context.
        new PrefsManager(this).applyWindowStyle(getWindow(), getWindow().getDecorView());
        appContext = this;
        resultListener = this;
        prefs = new PrefsManager(getApplicationContext());

        // Must be created here because showProgress and hideProgress use it without a null check.
        // It is not cancelable, so it stays up until onResult hides it.
        progressDialog = new ProgressDialog(appContext);
        progressDialog.setCancelable(false);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.load));
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);

        amountInput = findViewById(R.id.input_amount);
        errorText = findViewById(R.id.errorinputAmount);
        dmrLayout = findViewById(R.id.dmr_view);
        mainButton = findViewById(R.id.main);
        dmrButton = findViewById(R.id.dmr);

        mainButton.setTextColor(Color.WHITE);
        mainButton.setBackground(ResourceHelper.getDrawable(appContext, R.drawable.abc_android_selector_iconcolor));
        dmrButton.setTextColor(Color.BLACK);
        dmrButton.setBackground(ResourceHelper.getDrawable(appContext, R.drawable.abc_android_edittext_icon));

        // Only the exact string "true" shows dmrLayout; any other value, including "TRUE", hides
        // it.
        if (prefs.getDmrEnabled().equals("true")) {
            dmrLayout.setVisibility(View.VISIBLE);
        } else {
            dmrLayout.setVisibility(View.GONE);
        }

        findViewById(R.id.main).setOnClickListener(this);
        findViewById(R.id.dmr).setOnClickListener(this);
        findViewById(R.id.btn_add).setOnClickListener(this);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }


    /**
     * When online, shows progress and sends user key, wallet type, amount and format to
     * CREATE_ORDER_URL; the reply goes to onResult. When offline, shows a type 3 dialog and no
     * progress.
     */
    public final void createOrder(String paymentMode, String amt) {
        try {
            if (NetworkHelper.INSTANCE.isConnected(appContext)) {
                progressDialog.setMessage(getResources().getString(R.string.please_wait));
                showProgress();

                Map<String, String> map = new HashMap<>();
                map.put(AppConstants.PARAM_USER_KEY, prefs.getUserKey());
                map.put(AppConstants.PARAM_WALLET_TYPE, paymentMode);
                map.put(AppConstants.PARAM_AMOUNT, amt);
                map.put(AppConstants.PARAM_FORMAT, AppConstants.FORMAT_VALUE);

                RequestSender.getInstance(appContext).send(resultListener, AppConstants.CREATE_ORDER_URL, map);
            } else {
                new MessageDialog(appContext, 3)
                        .setTitleText(getString(R.string.oops))
                        .setContentText(getString(R.string.network_conn))
                        .show();
            }
        } catch (Exception e) {
            ErrorLogger.getInstance().log(TAG);
            ErrorLogger.getInstance().recordException(e);
            e.printStackTrace();
        }
    }


    /**
     * Builds a JSON body holding only orderId and posts it to prefs.buildUrl(callbackUrl). For
     * example, orderId "A12" gives {"orderId":"A12"}. Both values come from the last onResult.
     * JSONException is only printed.
     */
    public final void fetchOrderStatus() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("orderId", orderId);

            if (AppConstants.DEBUG) {
                Log.e("map : ", prefs.buildUrl(callbackUrl) + jsonObject.toString());
            }
            // enqueue returns at once, and OrderCallback receives the reply or the failure later.
            ApiClientFactory.getInstance().post(prefs.buildUrl(callbackUrl), jsonObject.toString()).enqueue(new OrderCallback(UsingTazUPIActivity.this));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void onNavigationClick(View v) {
        finish();
    }


    /**
     * Passes the stored orderId and the payment links to TezGateway. Each of the three outcomes
     * shows its own dialog, and pressing OK dismisses it and finishes the activity. Success shows
     * the UTR number, and pending shows the order id.
     */
    public final void launchPayment(PaymentData paymentData) {
        try {
            TezGateway.startPayment(this, AppConstants.TEZ_GATEWAY_KEY, orderId, paymentData, new TezPaymentCallback() {
                @Override
                public void onPaymentSuccess(String orderId, String utrNumber) {

                    alertDialog = new MessageDialog(getAppContext(UsingTazUPIActivity.this), 2);
                    alertDialog.setTitleText("SUCCESS")
                            .setContentText("UTR " + utrNumber)
                            .setConfirmText(getAppContext(UsingTazUPIActivity.this).getResources().getString(R.string.ok))
                            .setConfirmClickListener(new MessageDialog.DialogClickListener() {
                                @Override
                                public void onClick(MessageDialog dialog) {
                                    dialog.dismissDialog();
                                    ((Activity) getAppContext(UsingTazUPIActivity.this)).finish();
                                }
                            })
                            .show();
                }

                @Override
                public void onPaymentFailed(String orderId, String error) {

                    alertDialog = new MessageDialog(getAppContext(UsingTazUPIActivity.this), 1);
                    alertDialog.setTitleText("Payment Failed")
                            .setContentText(error)
                            .setConfirmText(getAppContext(UsingTazUPIActivity.this).getResources().getString(R.string.ok))
                            .setConfirmClickListener(new MessageDialog.DialogClickListener() {
                                @Override
                                public void onClick(MessageDialog dialog) {
                                    dialog.dismissDialog();
                                    ((Activity) getAppContext(UsingTazUPIActivity.this)).finish();
                                }
                            })
                            .show();

                }

                @Override
                public void onPaymentPending(String orderId) {

                    alertDialog = new MessageDialog(getAppContext(UsingTazUPIActivity.this), 1);
                    alertDialog.setTitleText("Payment Pending")
                            .setContentText(orderId)
                            .setConfirmText(getAppContext(UsingTazUPIActivity.this).getResources().getString(R.string.ok))
                            .setConfirmClickListener(new MessageDialog.DialogClickListener() {
                                @Override
                                public void onClick(MessageDialog dialog) {
                                    dialog.dismissDialog();
                                    ((Activity) getAppContext(UsingTazUPIActivity.this)).finish();
                                }
                            })
                            .show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onResult(String resultCode, String resultMsg) {
        try {
            hideProgress();
            if (resultCode.equals("ORDERID")) {
                if (resultMsg.isEmpty() || resultMsg.equals("null") || resultMsg.equals("[]")) {
                    Toast.makeText(appContext, getString(R.string.something_try), Toast.LENGTH_LONG).show();
                } else {
                    JSONObject jsonObject = new JSONObject(resultMsg);
                    orderId = jsonObject.optString("orderid", "");
                    deepLink = jsonObject.optString("deeplink", "upi://pay");
                    callbackUrl = jsonObject.optString("callback", "");

                    // data is read with getString and parsed again, which works whether the server
                    // sends a nested object or a JSON string, since getString returns an object's
                    // text. A literal "null" value is treated as absent.
                    if (jsonObject.has("data") && !jsonObject.getString("data").equals("null")) {
                        JSONObject dataObject = new JSONObject(jsonObject.getString("data"));
                        intPermit = dataObject.optString("intPermit", "");
                        String bhimLink = dataObject.optString("bhim_link", "");
                        String phonepeLink = dataObject.optString("phonepe_link", "");
                        String paytmLink = dataObject.optString("paytm_link", "");
                        String gpayLink = dataObject.optString("gpay_link", "");
                        String amazonLink = dataObject.optString("amazonpay_link", "");
                        String credLink = dataObject.optString("cred_link", "");
                        String qrLink = dataObject.optString("qr_image", "");

                        // The amount is the prefix plus the trimmed input; it is read here, before
                        // the field is cleared below. The first argument is always empty.
                        PaymentData paymentData = new PaymentData(
                                "", bhimLink, phonepeLink, paytmLink, gpayLink, amazonLink, credLink, qrLink, AppConstants.AMOUNT_PREFIX + amountInput.getText().toString().trim()
                        );

                        launchPayment(paymentData);

                    } else {
                        Toast.makeText(appContext, "data = null", Toast.LENGTH_LONG).show();
                    }
                }
            } else if (!resultCode.equals("SUCCESS")) {
                new MessageDialog(appContext, 3)
                        .setTitleText(resultCode)
                        .setContentText(resultMsg)
                        .show();
            }
            // The amount is cleared on every path that does not throw, including the error dialog
            // and empty-reply paths.
            amountInput.setText("");
        } catch (Exception e) {
            ErrorLogger.getInstance().log(TAG);
            ErrorLogger.getInstance().recordException(e);
            e.printStackTrace();
        }
    }


}
