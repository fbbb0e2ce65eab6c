/*
 * send turns the parameter map into a URL-encoded form, resolves the path against the stored base
 * URL and enqueues the POST on OkHttp's background threads. Every outcome becomes exactly one
 * onResult call, posted to the main looper, so listeners may touch views. The outcome can be a
 * JSON reply, a network failure, or a body that cannot be read or parsed.
 */
package request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import api.ApiClientFactory;
import listener.ResultListener;
import prefs.PrefsManager;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a form to the wallet server and hands the reply's statuscode and status (as text) to a
 * ResultListener on the main thread. A failed call or an unreadable reply reaches the listener
 * too, with the code "ERROR".
 */
public final class RequestSender {
    private final PrefsManager prefs;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private RequestSender(Context context) {
        // Using the application context means the sender keeps no reference to the screen that
        // created it.
        prefs = new PrefsManager(context.getApplicationContext());
    }

    /** A sender that reads the base URL through this context's settings. */
    public static RequestSender getInstance(Context context) {
        return new RequestSender(context);
    }

    /** Posts params as a form to prefs.buildUrl(url). */
    public void send(ResultListener listener, String url, Map<String, String> params) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            form.add(param.getKey(), param.getValue());
        }
        // The HTTP status is never checked. Any reply body is parsed as JSON, so a body that is
        // not JSON, such as an error page, ends in the ERROR branch.
        ApiClientFactory.getInstance().post(prefs.buildUrl(url), form.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // String.valueOf turns a null exception message into the text "null" instead of
                // passing null to the listener.
                deliver(listener, "ERROR", String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    JSONObject reply = new JSONObject(response.body().string());
                    // Missing fields become empty strings. optString turns a nested object in
                    // status into its JSON text; a screen can parse that text again, as with
                    // {"orderid":"ORD7",...}.
                    deliver(listener, reply.optString("statuscode", ""), reply.optString("status", ""));
                } catch (IOException | JSONException e) {
                    deliver(listener, "ERROR", String.valueOf(e.getMessage()));
                }
            }
        });
    }

    private void deliver(ResultListener listener, String code, String message) {
        // Posting to the main handler moves the callback off OkHttp's thread and onto the UI
        // thread.
        mainHandler.post(() -> listener.onResult(code, message));
    }
}
