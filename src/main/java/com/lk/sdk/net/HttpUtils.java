/*
 * All overloads end in post(), which builds the request, enqueues it on a shared OkHttpClient, and
 * reports through fail() or a main-looper Handler. init() creates the client and handler lazily
 * and must run before fail(), which is why post() calls it first. The token overloads build the
 * LK_TOKEN and LK_LANGUAGE headers; the header-map overload sends only what it is given.
 */
package com.lk.sdk.net;

import android.os.Handler;
import android.os.Looper;

import com.linking.android.sdk.R;
import com.lk.common.model.User;
import com.lk.sdk.LinkingSDK;
import com.lk.sdk.manager.AccountManager;
import com.lk.sdk.ut.LogUtil;
import com.lk.sdk.ut.StringUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Asynchronous JSON POSTs through OkHttp. Every callback runs on the main thread, whatever
 * thread posted. onSuccess gets the raw body of a 2xx reply; network errors, bad URLs and other
 * statuses go to onFail with a message fit for a toast (code = HTTP status, or -1).
 */
public class HttpUtils {
    private static final String TAG = "HttpUtils";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Shared by every request so that OkHttp can pool connections; created in init().
     */
    private static OkHttpClient okHttpClient;
    private static Handler handler;

    public static abstract class StringCallback {
        public abstract void onSuccess(String response);

        public abstract void onFail(int code, Exception e, String msg);
    }

    /**
     * LK_TOKEN is the stored account's token, if any.
     */
    public static void post_body(String url, String body, StringCallback callback) {
        // A null token defers to the stored account in the four-argument overload.
        post_body(url, null, body, callback);
    }

    /**
     * Token order as in LKHttpUtill: the given token, then the stored account's token, otherwise
     * no LK_TOKEN header.
     */
    public static void post_body(String url, String token, String body, StringCallback callback) {
        HashMap<String, String> headers = new HashMap<>();
        if (StringUtils.isEmpty(token)) {
            // The stored account is read on each call, not cached here.
            User user = AccountManager.loadAccount();
            if (user != null) {
                token = user.getToken();
            }
        }
        if (StringUtils.isNoEmpty(token)) {
            headers.put("LK_TOKEN", token);
        }
        // Sent on every call of this overload, even without a token.
        headers.put("LK_LANGUAGE", LinkingSDK.getInstance().language());
        post(url, body, headers, callback);
    }

    /**
     * Only the given headers are sent (log stores get no token).
     */
    public static void post_body(String url, String body, HashMap<String, String> headers, StringCallback callback) {
        post(url, body, headers, callback);
    }

    /**
     * Synchronized so that concurrent first calls create only one client and one handler.
     */
    private static synchronized void init() {
        if (okHttpClient == null) {
            // Only the connect timeout is set; read and write keep OkHttp's defaults.
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .build();
        }
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
    }

    private static void post(final String url, String body, Map<String, String> headers, final StringCallback callback) {
        init();
        Request request;
        try {
            Request.Builder builder = new Request.Builder().url(url)
                    .post(RequestBody.create(JSON, body == null ? "" : body));
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    // OkHttp's header() rejects nulls, so such entries are skipped.
                    if (entry.getKey() != null && entry.getValue() != null) {
                        builder.header(entry.getKey(), entry.getValue());
                    }
                }
            }
            request = builder.build();
        } catch (Exception e) {
            LogUtil.e(TAG, "bad request " + url + " " + e);
            fail(callback, -1, e);
            return;
        }
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Runs on an OkHttp thread; fail() moves the report to the main thread.
                LogUtil.e(TAG, url + " " + e);
                fail(callback, -1, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The body is read here, off the main thread and before posting, because it
                    // can only be read while the response is open.
                    final String json = response.body() == null ? "" : response.body().string();
                    LogUtil.i(TAG, url + " " + response.code() + " " + json);
                    if (!response.isSuccessful()) {
                        // A non-2xx status, for example 500, reaches onFail with code 500 and a
                        // null exception.
                        fail(callback, response.code(), null);
                        return;
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSuccess(json);
                            }
                        }
                    });
                } catch (Exception e) {
                    fail(callback, response.code(), e);
                } finally {
                    // Closing in finally frees the connection on every path, including the failure
                    // ones.
                    response.close();
                }
            }
        });
    }

    private static void fail(final StringCallback callback, final int code, final Exception e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    // errorMessage() runs on the main thread when the callback fires, not at the
                    // moment the failure happened.
                    callback.onFail(code, e, errorMessage());
                }
            }
        });
    }

    private static String errorMessage() {
        // Uses the current activity's localized text. Without an activity, or if the lookup
        // throws, the English fallback is returned.
        if (LinkingSDK.getInstance().mCurrActivity != null) {
            try {
                return LinkingSDK.getInstance().mCurrActivity.getString(R.string.lk_network_error);
            } catch (Exception ignored) {
            }
        }
        return "Network error";
    }
}
