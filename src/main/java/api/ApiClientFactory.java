/*
 * Holds one shared OkHttpClient, reached through getInstance, and turns a URL plus either a JSON
 * string or a ready request body into a POST call that has not started yet. The caller decides
 * whether to execute or enqueue it, and every call made here shares the client's connection pool
 * and defaults.
 */
package api;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** Builds the app's posts on one OkHttpClient. */
public final class ApiClientFactory {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final ApiClientFactory INSTANCE = new ApiClientFactory();

    private final OkHttpClient client = new OkHttpClient();

    private ApiClientFactory() {
    }

    public static ApiClientFactory getInstance() {
        return INSTANCE;
    }

    /** A call, not yet run, that posts json to url. */
    public Call post(String url, String json) {
        // The string becomes the body with the application/json media type, encoded as UTF-8.
        return post(url, RequestBody.create(JSON, json));
    }

    /** A call, not yet run, that posts body (a form, for RequestSender) to url. */
    public Call post(String url, RequestBody body) {
        return client.newCall(new Request.Builder().url(url).post(body).build());
    }
}
