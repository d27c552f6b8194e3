/*
 * Receives the outcome of an HttpRequest: the reply body on success, or the failure.
 */
package com.tortatix.activity.http;

public interface HttpCallback<T> {
    void onResponse(T response);

    void onError(Throwable throwable);
}
