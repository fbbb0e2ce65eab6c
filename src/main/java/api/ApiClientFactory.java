package api;

import okhttp3.Call;
import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Builds the app's posts on one OkHttpClient. Each call gets a dispatcher of its own: the status
 * callbacks keep their OkHttp thread in Looper.loop(), and on a shared dispatcher five of them
 * would take every slot for the server's host, so that no later request would run.
 */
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
        return post(url, RequestBody.create(JSON, json));
    }

    /** A call, not yet run, that posts body (a form, for RequestSender) to url. */
    public Call post(String url, RequestBody body) {
        return client.newBuilder().dispatcher(new Dispatcher()).build()
                .newCall(new Request.Builder().url(url).post(body).build());
    }
}
