/*
 * Handles the asynchronous HTTP reply to the order-status request that
 * UsingTazUPIActivity.fetchOrderStatus enqueues. The body is read, statuscode and status are taken
 * from its JSON, and both are passed to showResult on the UI thread. showResult builds a
 * MessageDialog and stores it in the activity's alertDialog field. A network failure only shows a
 * short toast.
 */
package com.daldarel.usingupi.activity;

import android.util.Log;
import android.widget.Toast;

import dialog.MessageDialog;

import common.AppConstants;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderCallback implements Callback {
    public final UsingTazUPIActivity activity;

    public OrderCallback(UsingTazUPIActivity activity) {
        this.activity = activity;
    }



    /**
     * Runs on the UI thread because onResponse posts it there. "SUCCESS" and "PENDING" get a type
     * 2 dialog; any other code gets type 3, including the empty string from a missing field. The
     * dialog is stored in activity.alertDialog so that onDestroy can dismiss it.
     */
    public final void showResult(final String statuscode, final String statusMsg) {
        if (statuscode.equals("SUCCESS") || statuscode.equals("PENDING")) {
            activity.alertDialog = new MessageDialog(UsingTazUPIActivity.getAppContext(activity), 2);
            activity.alertDialog.setTitleText(statuscode).setContentText(statusMsg).show();
        } else {
            activity.alertDialog = new MessageDialog(UsingTazUPIActivity.getAppContext(activity), 3);
            activity.alertDialog.setTitleText(statuscode).setContentText(statusMsg).show();
        }
    }


    @Override
    public void onFailure(Call call, IOException e) {
        // This worker thread has no Looper, which a Toast needs, so the toast is made on the UI thread.
        activity.runOnUiThread(() -> Toast.makeText(UsingTazUPIActivity.getAppContext(activity), "failed......", Toast.LENGTH_SHORT).show());

    }


    @Override
    public void onResponse(Call call, Response response) {
        try {
            // string() reads the whole body in one go, so the text is kept in a local and the body
            // is not read again.
            String strResponse = response.body().string();
            if (AppConstants.DEBUG) Log.e("success........", "success" + strResponse);

            // An empty body, or the literal text "null" or "[]", counts as no result, and nothing
            // is shown.
            if (!strResponse.isEmpty() && !strResponse.equals("null") && !strResponse.equals("[]")) {
                try {
                    JSONObject jsonObject = new JSONObject(strResponse);
                    // optString gives "" for a missing key, so a reply with no statuscode ends in
                    // showResult's type 3 branch.
                    String statuscode = jsonObject.optString("statuscode", "");
                    String statusMsg = jsonObject.optString("status", "");

                    // No dialog is posted once the activity is closing; the reply is only logged
                    // in debug builds.
                    if (!activity.isFinishing()) {
                        activity.runOnUiThread(() -> showResult(statuscode, statusMsg));
                    } else {
                        if (AppConstants.DEBUG) Log.e(UsingTazUPIActivity.TAG, "CLOSE");
                    }
                } catch (JSONException e) {
                    e.fillInStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


}
