/*
 * Wraps one shared OkHttpClient. postAsync and getAsync each build a request, pass the URL through
 * resolve and enqueue it, returning at once.
 */
package br.com.ralrilia.escolasabatina.service;

import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Asynchronous JSON requests over OkHttp; the Callback runs on OkHttp's thread. When the system
 * property escolasabatina.server names a server, every request goes there with the URL's own
 * path and query.
 */
public class HttpClient {

    public static final String SERVER_PROPERTY = "escolasabatina.server";
    public static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    /**
     * Shared instance. It holds no per-instance state, since the client itself is static.
     */
    public static final HttpClient getInstance = new HttpClient();

    static final OkHttpClient client = new OkHttpClient();

    public void postAsync(String url, String json, Callback callback) {
        // The body is the JSON text encoded as UTF-8, as the media type says.
        Request request = new Request.Builder().url(resolve(url)).post(RequestBody.create(json, JSON)).build();
        client.newCall(request).enqueue(callback);
    }

    public void getAsync(String url, Callback callback) {
        Request request = new Request.Builder().url(resolve(url)).get().build();
        client.newCall(request).enqueue(callback);
    }

    /** The URL as written, or its path and query on the server the setting names. */
    public static String resolve(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty()) {
            return url;
        }
        HttpUrl target = HttpUrl.get(url);
        HttpUrl base = HttpUrl.get(server);
        // Only the scheme, host and port come from the server setting; the path and query stay.
        // Example: an https URL for /api/list?page=2, with a server given as http on port 8080,
        // becomes http on that host, port 8080, /api/list?page=2. HttpUrl.get throws on text it
        // cannot parse.
        return target.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build().toString();
    }
}
