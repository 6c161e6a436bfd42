/*
 * Generic request callback with separate hooks for success, failure, error and a raw response
 * object.
 */
package com.lk.sdk.net;

public interface IHttpRequestCallback<T> {

    void onSuccess(T msg);

    void onFail(String msg);

    void onError(String msg);

    void onResponse(Object msg);
}
