/*
 * Sends a JSON body by POST on the calling thread through the shared OkHttp client kept in
 * HttpClient, after HttpClient.resolve has turned the given url into the one actually called, and
 * hands back the reply text.
 */
package br.com.ralrilia.escolasabatina.service;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Blocking JSON POST for the background tasks. Honours the same server setting as HttpClient.
 */
public class HttpClientWeb {

    /**
     * Returns the reply body; a failed connection or a reply that is not 2xx throws IOException.
     */
    public String post(String url, String json) throws IOException {
        Request request = new Request.Builder().url(HttpClient.resolve(url))
                .post(RequestBody.create(json, HttpClient.JSON)).build();
        // The try-with-resources block closes the response and frees its connection on both the
        // return and the throw. The error message names the url as it was passed in, not the
        // resolved one.
        try (Response response = HttpClient.client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " from " + url);
            }
            return response.body().string();
        }
    }
}
