/*
 * Default IHttpRequestCallback whose onSuccess, onError and onResponse do nothing; onFail only
 * writes a debug log of a non-null message, so subclasses override what they need.
 */
package com.lk.sdk.net;

import com.lk.sdk.ut.LogUtil;

public class HttpRequestCallback<T> implements IHttpRequestCallback<T> {
    
    private static final String TAG = HttpRequestCallback.class.getName();

    @Override
    public void onSuccess(T msg) {
    }

    @Override
    public void onFail(String msg) {
        if (msg == null) {
            return;
        }
        LogUtil.d(TAG, "[onFail...]" + msg);
        if ("用户未登录".equals(msg)) {
        }
    }

    @Override
    public void onError(String msg) {

    }

    @Override
    public void onResponse(Object msg) {
    }
}
