/*
 * Builds a multipart form POST from text fields, JPEG file parts and headers, then sends it
 * asynchronously through one OkHttpClient that all requests share. Fields and headers must be
 * added before execute, because execute builds the body and header set at that moment. The result
 * reaches the HttpCallback on an OkHttp worker thread, not on the caller's thread.
 */
package com.tortatix.activity.http;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * A multipart/form-data request, sent off the calling thread.
 */
public class HttpRequest {
    /**
     * Shared, so every request reuses one connection pool and dispatcher.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final MediaType JPEG = MediaType.get("image/jpeg");

    public enum HttpMethod {
        POST
    }

    private final String url;
    private final HttpMethod method;
    private final MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
    private final Headers.Builder headers = new Headers.Builder();

    public HttpRequest(String url, HttpMethod method) {
        this.url = url;
        this.method = method;
    }

    public void addParam(String name, String value) {
        body.addFormDataPart(name, value);
    }

    public void addFile(String field, String path) {
        File file = new File(path);
        // Every file part is labelled image/jpeg whatever its content. The file is read when the
        // body is written, so it must exist until the request is sent.
        body.addFormDataPart(field, file.getName(), RequestBody.create(file, JPEG));
    }

    public void addHeader(String name, String value) {
        headers.add(name, value);
    }

    /**
     * Sends the request; a 2xx reply's body goes to onResponse, another status or a failure to onError.
     */
    public void execute(final HttpCallback<String> callback) {
        Request request = new Request.Builder()
                .url(url)
                .headers(headers.build())
                .method(method.name(), body.build())
                .build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Closing the body in both branches releases the connection back to the pool.
                try (ResponseBody responseBody = response.body()) {
                    if (response.isSuccessful()) {
                        callback.onResponse(responseBody.string());
                    } else {
                        callback.onError(new IOException("HTTP " + response.code()));
                    }
                }
            }
        });
    }
}
