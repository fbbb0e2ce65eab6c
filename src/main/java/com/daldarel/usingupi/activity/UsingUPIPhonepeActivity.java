/*
 * Lets the user enter an amount, pick an installed UPI app and pay through it. A tap on an app
 * tile posts an order request to the server through RequestSender, and the reply comes back to
 * onResult. onResult reads an order id, a deeplink and a callback URL, then opens the chosen app
 * on that deeplink. When that app returns, onActivityResult posts the order id to the callback URL
 * on a background thread and shows the reported status in a dialog. The fields tabType,
 * selectedPackage, orderId and callbackUrl carry state between these steps, so the status check
 * only sees a real order id after onResult has stored one.
 */
package com.daldarel.usingupi.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.daldarel.R;

import dialog.MessageDialog;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import common.AppConstants;
import common.NetworkHelper;

import listener.ResultListener;

import logging.ErrorLogger;

import model.UpiApp;

import api.ApiClientFactory;

import popup.AlertDialogView;
import popup.DialogAnimation;
import popup.DialogClickListener;
import popup.IconVisibility;

import prefs.PrefsManager;

import request.RequestSender;

import resource.ResourceHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UsingUPIPhonepeActivity extends AppCompatActivity implements View.OnClickListener, ResultListener {

    /**
     * Built twice in onCreate, the second time on the application context. It supplies the user
     * token, the DMR flag and the URL building used for the status callback.
     */
    PrefsManager prefs;
    Context context;
    Toolbar toolbar;
    EditText amountInput;
    TextView errorText;
    /**
     * Holds "main" or "dmr", set by the two toggle buttons and sent as the wallet type in
     * createOrder. It starts as "main" to match the initial button styling in onCreate.
     */
    String tabType = "main";
    Button mainButton, dmrButton;
    GridView upiGridView;
    UpiAppsAdapter upiAppsAdapter;
    ProgressDialog progressDialog;
    PrefsManager tokenpref;
    /**
     * Together with deeplink and callbackUrl, it holds the placeholder "0" until onResult
     * overwrites it from the server reply. onActivityResult later reads orderId and callbackUrl.
     */
    String orderId = "0";
    String deeplink = "0";
    String callbackUrl = "0";
    /**
     * Set on each grid tap and read later by onResult, which limits the payment intent to this
     * package.
     */
    String selectedPackage = "";
    LinearLayout dmrView;
    /**
     * Points at this activity, so replies sent through RequestSender arrive in onResult.
     */
    private ResultListener responseListener;
    /**
     * Holds the most recent status dialog so that onDestroy can dismiss it.
     */
    MessageDialog dialog;
    private static final String TAG = UsingUPIPhonepeActivity.class.getSimpleName();

    static {
        // Runs once when the class loads, before any instance inflates a layout, so vector
        // drawables from resources can be used in compat widgets.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard closed when the screen opens. requestInputFocus switches this to
        // always visible only when validation fails.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_upiphonepe);
        prefs = new PrefsManager(this);
        prefs.applyWindowStyle(getWindow(), getWindow().getDecorView());
        context = this;
        responseListener = this;
        prefs = new PrefsManager(getApplicationContext());   tokenpref =new PrefsManager(getApplicationContext());
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.using_upi));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        amountInput = findViewById(R.id.input_amount);
        errorText = findViewById(R.id.errorinputAmount);
        dmrView = findViewById(R.id.dmr_view);
        mainButton = findViewById(R.id.main);
        dmrButton = findViewById(R.id.dmr);
        // Marks "main" as the selected tab, with the same colours the onClick main branch applies.
        mainButton.setTextColor(Color.WHITE);
        mainButton.setBackground(ResourceHelper.getDrawable(context, R.drawable.abc_android_selector_iconcolor));
        dmrButton.setTextColor(Color.BLACK);
        dmrButton.setBackground(ResourceHelper.getDrawable(context, R.drawable.abc_android_edittext_icon));
        // The DMR toggle row appears only when the stored flag is exactly the string "true". With
        // any other value the row stays hidden and tabType can only be "main".
        if (prefs.getDmrEnabled().equals("true")) {
            dmrView.setVisibility(View.VISIBLE);
        } else {
            dmrView.setVisibility(View.GONE);
        }

        // Both toggle buttons are handled by this activity's onClick(View).
        findViewById(R.id.main).setOnClickListener(this);
        findViewById(R.id.dmr).setOnClickListener(this);

        upiGridView = findViewById(R.id.gridviewtab_upi);

        // The grid is filled once here, so an app installed while this screen is open shows only
        // after the activity is created again.
        loadUpiApps();


    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View view) {
        try {
            int id = view.getId();

            // Each branch sets tabType and swaps the styling: the selected button gets white text
            // on the selector drawable, and the other gets black text on the edit-text drawable.
            switch (id) {

                case R.id.main:
                    try {
                        tabType = "main";
                        mainButton.setTextColor(Color.WHITE);
                        findViewById(R.id.main).setBackground(ResourceHelper.getDrawable(context, R.drawable.abc_android_selector_iconcolor));
                        dmrButton.setTextColor(Color.BLACK);
                        findViewById(R.id.dmr).setBackground(ResourceHelper.getDrawable(context, R.drawable.abc_android_edittext_icon));
                    } catch (Exception e) {
                        e.printStackTrace();
                        ErrorLogger.getInstance().recordException(e);
                    }
                    break;

                case R.id.dmr:
                    try {
                        tabType = "dmr";
                        mainButton.setTextColor(Color.BLACK);
                        findViewById(R.id.main).setBackground(ResourceHelper.getDrawable(context, R.drawable.abc_android_edittext_icon));
                        dmrButton.setTextColor(Color.WHITE);
                        findViewById(R.id.dmr).setBackground(ResourceHelper.getDrawable(context, R.drawable.abc_android_selector_iconcolor));
                    } catch (Exception e) {
                        e.printStackTrace();
                        ErrorLogger.getInstance().recordException(e);
                    }
                    break;
            }
        } catch (Exception e) {
            ErrorLogger.getInstance().log(TAG);
            ErrorLogger.getInstance().recordException(e);
            e.printStackTrace();
        }
    }


    /**
     * Builds the tile list from the installed handlers, binds it to the grid and wires the tap
     * handler. An empty list hides the whole UPI section instead.
     */
    public final void loadUpiApps() {

        try {


            final List<UpiApp> upiApps = buildUpiAppList(findInstalledUpiApps());
            if (upiApps.size() > 0) {

                upiAppsAdapter = new UpiAppsAdapter(this.context, upiApps, "");
                upiGridView.setAdapter(upiAppsAdapter);


                upiGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // position indexes the same upiApps list the adapter was given, so a grid
                        // position maps straight to its tile.
                        selectedPackage = upiApps.get(position).getPackageName();
                        // An order is created only when the amount field is non-empty. The trimmed
                        // text is sent exactly as typed.
                        if (isAmountValid()) {
                            if (selectedPackage != null) {
                                createOrder(tabType, amountInput.getText().toString().trim(), selectedPackage);
                            }
                        }

                    }
                });
            } else {

                findViewById(R.id.services_tab_upi).setVisibility(View.GONE);

            }


        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.getInstance().log(TAG);
            ErrorLogger.getInstance().recordException(e);
        }
    }

    public final ArrayList findInstalledUpiApps() {
        ArrayList installedUpi = new ArrayList();
        try {
            Uri uri = Uri.parse(String.format("%s://%s", "upi", "pay"));
            Intent i = new Intent();
            i.setData(uri);

            List<ResolveInfo> list = getApplication().getPackageManager().queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
            if (list != null) {
                for (ResolveInfo info : list) {
                    installedUpi.add(info.activityInfo.packageName);

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.getInstance().log(TAG);
            ErrorLogger.getInstance().recordException(e);
        }
        return installedUpi;
    }

    /**
     * Maps installed package names to tiles, each holding an id, an icon and a label. Names not in
     * the known set are skipped, and tiles follow the order of appList rather than their ids.
     * Example: appList ["x.y", "in.org.npci.upiapp"] yields the fixed first tile and then the tile
     * with id 1.
     */
    public List buildUpiAppList(ArrayList appList) {
        List<UpiApp> upiapps = new ArrayList<UpiApp>();
        try {
            // This entry is added before the loop, whatever is installed.
            upiapps.add(new UpiApp(16, R.drawable.upi_phonepe, "Testing", "com.phonepe.simulator"));

            // Each name is compared by exact equality against every known package, so at most one
            // branch matches per element. A name listed twice in appList produces two identical
            // tiles.
            for (int i = 0; i < appList.size(); i++) {
                if (appList.get(i).equals("in.org.npci.upiapp")) {
                    upiapps.add(new UpiApp(1, R.drawable.upi_bhim, "Bhim", "in.org.npci.upiapp"));
                }

                if (appList.get(i).equals("com.google.android.apps.nbu.paisa.user")) {
                    upiapps.add(new UpiApp(2, R.drawable.upi_gpay, "GPay", "com.google.android.apps.nbu.paisa.user"));
                }

                if (appList.get(i).equals("com.phonepe.app")) {
                    upiapps.add(new UpiApp(3, R.drawable.upi_phonepe, "PhonePe", "com.phonepe.app"));
                }

                if (appList.get(i).equals("net.one97.paytm")) {
                    upiapps.add(new UpiApp(4, R.drawable.upi_paytm, "PayTM", "net.one97.paytm"));
                }
                if (appList.get(i).equals("com.whatsapp.w4b")) {
                    upiapps.add(new UpiApp(5, R.drawable.upi_whatsapp, "WhatsApp", "com.whatsapp.w4b"));
                }
                if (appList.get(i).equals("com.csam.icici.bank.imobile")) {
                    upiapps.add(new UpiApp(6, R.drawable.upi_icici, "ICICI", "com.csam.icici.bank.imobile"));
                }
                if (appList.get(i).equals("com.sbi.upi")) {
                    upiapps.add(new UpiApp(7, R.drawable.upi_sbi, "SBI Pay", "com.sbi.upi"));
                }

                if (appList.get(i).equals("com.upi.axispay")) {
                    upiapps.add(new UpiApp(8, R.drawable.upi_axis, "Axis Pay", "com.upi.axispay"));
                }
                if (appList.get(i).equals("com.mobikwik_new")) {
                    upiapps.add(new UpiApp(9, R.drawable.upi_mobi, "MobiKwik", "com.mobikwik_new"));
                }

                if (appList.get(i).equals("com.YesBank")) {
                    upiapps.add(new UpiApp(10, R.drawable.upi_yesbank, "YesBank", "com.YesBank"));
                }
                if (appList.get(i).equals("com.fss.pnbpsp")) {
                    upiapps.add(new UpiApp(11, R.drawable.upi_pnb, "PNB Pay", "com.fss.pnbpsp"));
                }

                if (appList.get(i).equals("com.bankofbaroda.upi")) {
                    upiapps.add(new UpiApp(12, R.drawable.upi_baroda, "BarodaPay", "com.bankofbaroda.upi"));
                }

                if (appList.get(i).equals("in.amazon.mShop.android.shopping")) {
                    upiapps.add(new UpiApp(13, R.drawable.upi_amzone, "AmazonPay", "in.amazon.mShop.android.shopping"));
                }

                if (appList.get(i).equals("com.whatsapp")) {
                    upiapps.add(new UpiApp(14, R.drawable.whatsapp, "WhatsApp", "com.whatsapp"));
                }


            }

        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.getInstance().log(TAG);
            ErrorLogger.getInstance().recordException(e);
        }
        return upiapps;
    }

    /**
     * Receives the reply for createOrder. The result code "ORDERID" carries the order JSON. Any
     * other code is shown in an alert, with the code as title and the response as message.
     */
    @Override
    public void onResult(String resultCode, String response) {
        try {
            // The progress dialog is closed first, so it is already gone whichever branch runs or
            // throws afterwards.
            hideProgress();
            if (resultCode.equals("ORDERID")) {


                // The strings "null", empty and "[]" all count as no order and only produce a
                // toast.
                if (response.equals("null") || response.equals("") || response.equals("[]")) {
                    Toast.makeText(context, R.string.something_try, Toast.LENGTH_LONG).show();

                } else {
                    JSONObject jsonObject = new JSONObject(response);
                    orderId = jsonObject.has("orderid") ? jsonObject.getString("orderid") : "";
                    deeplink = jsonObject.has("deeplink") ? jsonObject.getString("deeplink") : "upi://pay";
                    callbackUrl = jsonObject.has("callback") ? jsonObject.getString("callback") : "";
                    if (deeplink.length() > 0) {

                        Intent upiIntent = new Intent();
                        upiIntent.setAction(Intent.ACTION_VIEW);
                        upiIntent.setData(Uri.parse(deeplink));
                        // Limits the intent to the tapped app. If that app cannot handle the URI,
                        // startActivityForResult throws, the outer catch logs it and the amount
                        // field is not cleared.
                        upiIntent.setPackage(selectedPackage);
                        // The result returns through onActivityResult with this request code.
                        startActivityForResult(upiIntent, 777);

                    } else {
                        Toast.makeText(context, R.string.something_try, Toast.LENGTH_LONG).show();

                    }


                }
            } else {

                // Both button listeners have empty bodies, so pressing either button does nothing
                // beyond what the builder itself does.
                new AlertDialogView.Builder(context)
                        .setBackgroundColor(Color.parseColor(AppConstants.COLOR_PRIMARY))
                        .setTitle(resultCode)
                        .setMessage(response)
                        .setNegativeText(getResources().getString(R.string.cancel))
                        .setNegativeColor(Color.parseColor(AppConstants.COLOR_SECONDARY))
                        .setPositiveText(getResources().getString(R.string.ok))
                        .setPositiveColor(Color.parseColor(AppConstants.COLOR_PRIMARY))
                        .setAnimation(DialogAnimation.POP)
                        .setCancelable(false)
                        .setIcon(ResourceHelper.getDrawable(context, R.drawable.ic_warning_black_24dp), IconVisibility.Visible)
                        .setPositiveListener(new DialogClickListener() {
                            @Override
                            public void onClick() {
                            }
                        })
                        .setNegativeListener(new DialogClickListener() {
                            @Override
                            public void onClick() {

                            }
                        })
                        .build();

            }
            // Reached after every reply handled without an exception, so the next payment needs a
            // freshly typed amount.
            amountInput.setText("");

        } catch (Exception e) {
            ErrorLogger.getInstance().log(TAG);
            ErrorLogger.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * When connected, it shows the progress dialog and sends five parameters to the create-order
     * URL; the reply is handled in onResult. When offline, it shows an alert and sends nothing, so
     * no progress dialog is left open.
     */
    public final void createOrder(String payment, String amount, String packageName) {
        try {
            if (NetworkHelper.INSTANCE.isConnected(context)) {
                progressDialog.setMessage(getString(R.string.please_wait));
                showProgress();
                Map<String, String> params = new HashMap<>();
                // The user token comes from preferences. The other values are the tab, the trimmed
                // amount, the chosen package and a fixed source value.
                params.put(AppConstants.KEY_TOKEN, prefs.getUserToken());
                params.put(AppConstants.KEY_WALLET_TYPE, payment);
                params.put(AppConstants.KEY_AMOUNT, amount);
                params.put(AppConstants.KEY_PACKAGE_NAME, packageName);
                params.put(AppConstants.KEY_SOURCE, AppConstants.SOURCE_VALUE);

                // The call returns at once; the reply arrives later through responseListener.
                RequestSender.getInstance(context).send(responseListener, AppConstants.URL_CREATE_ORDER, params);

            } else {
                new AlertDialogView.Builder(context)
                        .setBackgroundColor(Color.parseColor(AppConstants.COLOR_PRIMARY))
                        .setTitle(getString(R.string.oops))
                        .setMessage(getString(R.string.no_network))
                        .setNegativeText(getResources().getString(R.string.cancel))
                        .setNegativeColor(Color.parseColor(AppConstants.COLOR_SECONDARY))
                        .setPositiveText(getResources().getString(R.string.ok))
                        .setPositiveColor(Color.parseColor(AppConstants.COLOR_PRIMARY))
                        .setAnimation(DialogAnimation.POP)
                        .setCancelable(false)
                        .setIcon(ResourceHelper.getDrawable(context, R.drawable.ic_warning_black_24dp), IconVisibility.Visible)
                        .setPositiveListener(new DialogClickListener() {
                            @Override
                            public void onClick() {

                            }
                        })
                        .setNegativeListener(new DialogClickListener() {
                            @Override
                            public void onClick() {

                            }
                        })
                        .build();
            }
        } catch (Exception e) {
            ErrorLogger.getInstance().log(TAG);
            ErrorLogger.getInstance().recordException(e);
            e.printStackTrace();
        }


    }
    /**
     * Checks only that the trimmed text is non-empty, so "0" or "abc" also passes. On failure it
     * shows the error text and focuses the field; on success it hides the error text.
     */
    private boolean isAmountValid()
      {
          try {

        if (amountInput.getText().toString().trim().length() < 1) {
            errorText.setText(getString(R.string.err_msg_rbl_amt));
            errorText.setVisibility(View.VISIBLE);
            requestInputFocus(amountInput);

            return false;
        } else {

            errorText.setVisibility(View.GONE);


        }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.getInstance().log(TAG);
            ErrorLogger.getInstance().recordException(e);
            // An exception while validating counts as an invalid amount, so no order is sent.
            return false;
        }


      return true;
    }

    /**
     * The keyboard mode switches to always visible only when the view actually took focus.
     */
    private void requestInputFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * The isShowing guards make showProgress and hideProgress safe to call repeatedly in any
     * order.
     */
    private void showProgress() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    private void hideProgress() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    // After the UPI app returns, asks the callback URL for the order's status and shows it.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {


        try {
            super.onActivityResult(requestCode, resultCode, intent);
            // When offline, nothing happens at all: there is no toast and no status request.
            if (NetworkHelper.INSTANCE.isConnected(context)) {
                Toast.makeText(context, AppConstants.TXN_STATUS_MESSAGE, Toast.LENGTH_LONG).show();
                // Skips the status request if the activity is already closing.
                if (!isFinishing()) {
                    // The thread only builds the body and enqueues the call. enqueue is itself
                    // asynchronous, so this thread ends quickly and the reply arrives on OkHttp's
                    // callback thread.
                    new Thread(new Runnable() {
                        public void run() {

                            // The body is {"orderId": <id>}. If onResult never stored an order,
                            // the id sent is still the placeholder "0".
                            JSONObject requestBody = new JSONObject();
                            try {
                                requestBody.put("orderId", orderId);
                            } catch (JSONException e) {
                                e.fillInStackTrace();
                            }
                            if (AppConstants.DEBUG)
                                Log.e("map : ", prefs.buildUrl(callbackUrl) + requestBody.toString());
                            ApiClientFactory.getInstance().post(prefs.buildUrl(callbackUrl), requestBody.toString())
                                    .enqueue(new Callback() {
                                        @Override
                                        public void onFailure(Call call, IOException e) {

                                            // Toast.makeText needs a Looper on the calling thread,
                                            // and OkHttp's callback thread has none, so the toast
                                            // is made on the UI thread.
                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    Toast.makeText(context, "failed......", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }

                                        @Override
                                        public void onResponse(Call call, Response response) throws IOException {
                                            // The body is read here, on the callback thread, and
                                            // string() can consume it only once.
                                            final String jsonString = response.body().string();
                                            if (AppConstants.DEBUG)
                                                Log.e("success........", "success" + jsonString);

                                            // The same empty markers as in onResult ("null", empty
                                            // and "[]") end the callback without any message.
                                            if (!jsonString.equals("null")) {
                                                if (!jsonString.equals("") && !jsonString.equals("[]")) {
                                                    try {

                                                        JSONObject jsonObject = new JSONObject(jsonString);

                                                        // Missing keys become "", so a reply without
                                                        // statuscode falls into the non-success dialog
                                                        // below.
                                                        String statuscode = jsonObject.has("statuscode") ? jsonObject.getString("statuscode") : "";
                                                        String statusMsg = jsonObject.has("status") ? jsonObject.getString("status") : "";

                                                        // Checked again because the activity can start
                                                        // finishing while the request is in flight.
                                                        if (!isFinishing()) {

                                                            // The dialog touches views and needs the main
                                                            // looper, so it is created on the UI thread.
                                                            runOnUiThread(new Runnable() {
                                                                public void run() {

                                                                    // "SUCCESS" and "PENDING" open a type 2 dialog, and
                                                                    // any other code opens a type 3 one. Example:
                                                                    // {"statuscode":"FAILED","status":"Declined"} shows
                                                                    // a type 3 dialog titled FAILED with the text
                                                                    // Declined.
                                                                    if (statuscode.equals("SUCCESS") || statuscode.equals("PENDING")) {
                                                                        // Overwrites the field, so onDestroy dismisses only
                                                                        // the most recent dialog.
                                                                        dialog = new MessageDialog(context, 2);
                                                                        dialog.setTitleText(statuscode);
                                                                        dialog.setContentText(statusMsg);
                                                                        dialog.show();
                                                                    } else {
                                                                        dialog = new MessageDialog(context, 3);
                                                                        dialog.setTitleText(statuscode);
                                                                        dialog.setContentText(statusMsg);
                                                                        dialog.show();
                                                                    }

                                                                }
                                                            });

                                                        } else {
                                                            if (AppConstants.DEBUG)
                                                                Log.e(TAG, "CLOSE");
                                                        }
                                                    } catch (JSONException e) {
                                                        e.fillInStackTrace();
                                                    }
                                                }
                                            }
                                        }

                                    });

                        }
                    }).start();

                }
            }
        } catch (Exception e) {
            ErrorLogger.getInstance().log(TAG);
            ErrorLogger.getInstance().recordException(e);
            e.printStackTrace();
        }

    }

}
