/*
 * Wraps one shared OkHttp client for asynchronous GET and form POST requests and hands each string
 * result to a HttpRequestCallback on the Android main thread. getInstance and both request methods
 * create the client (10-second connect timeout) and a main-looper Handler on first use, and keep
 * them in static fields shared by every caller. get builds the query string with
 * getUrlWithQueryString and tags the request with that full URL so cancelTag can find it. post
 * checks connectivity, adds the SDK version parameter and builds a form body. OkHttp runs both
 * network callbacks on worker threads, and they post back through the Handler before calling the
 * callback.
 */
package com.lk.sdk.net.okhttp;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.lk.sdk.LinkingSDK;
import com.lk.sdk.manager.ConfigManager;
import com.lk.sdk.net.HttpRequestCallback;
import com.lk.sdk.ut.LogUtil;
import com.lk.sdk.ut.StringUtils;
import com.lk.sdk.ut.ToastUtils;
import com.lk.sdk.ut.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpProxy {
    /**
     * Shared by all requests and created once by initOkHttp, so every call shares the same
     * dispatcher that cancelTag searches.
     */
    private static OkHttpClient okHttpClient;
    private static HttpProxy  mHttpProxy;
    public static final String DEFAULT_PARAMS_ENCODING = "UTF-8";
    /**
     * Main-thread Handler; callbacks are invoked only when it is non-null, and initOkHttp sets it
     * before any request is enqueued.
     */
    private static Handler handler;




    /**
     * Creates the singleton and, if still absent, the shared client on first use; the request
     * methods are static and call initOkHttp themselves, so calling this first is not required.
     */
    public static HttpProxy getInstance() {
        if (mHttpProxy == null) {
            mHttpProxy = new HttpProxy();
        }
        if (okHttpClient == null) {
            initOkHttp();
        }
        return mHttpProxy;
    }

    /**
     * Each field is built only if still null, so repeated calls keep the same client and handler.
     */
    private static void initOkHttp() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .build();
        }
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * Cancels every queued call and then every running call whose request tag equals tag. For
     * requests from get the tag is the full URL including its query string, so that exact string
     * must be passed. Does nothing if no client exists yet; a null tag throws NullPointerException
     * as soon as any call is present.
     */
    public  static void cancelTag(Object tag){
        if (okHttpClient != null) {
            for (Call call : okHttpClient.dispatcher().queuedCalls()) {
                if(tag.equals(call.request().tag())){
                    call.cancel();
                }
            }
            for (Call call : okHttpClient.dispatcher().runningCalls()) {
                if(tag.equals(call.request().tag())){
                    call.cancel();
                }
            }
        }
    }


    /**
     * Enqueues an asynchronous GET and returns the built Request. If url is not an http(s) URL it
     * returns null after reporting "url is error" synchronously. Parameters are appended by
     * getUrlWithQueryString, and the LK_TOKEN header is added only for a non-empty token.
     */
    public static Request get(String url, String token, Map<String, String> params,final HttpRequestCallback callback){
        if (!URLUtil.isNetworkUrl(url)) {
            callback.onFail("url is error");
            return null;
        }
        Request request;
        CacheControl cacheControl = new CacheControl.Builder().noStore().build();
        final String allUrl = getUrlWithQueryString(url, params,DEFAULT_PARAMS_ENCODING);
        if (StringUtils.isNoEmpty(token)) {
            // FORCE_NETWORK makes OkHttp skip any cached response; tagging with allUrl lets
            // cancelTag(allUrl) cancel this call.
            request = new Request.Builder().cacheControl(CacheControl.FORCE_NETWORK).url(allUrl).addHeader("LK_TOKEN",token).tag(allUrl).build();
        } else {
            request = new Request.Builder().cacheControl(CacheControl.FORCE_NETWORK).url(allUrl).tag(allUrl).build();
        }
        // Ensures the client and handler exist even when getInstance was never called.
        initOkHttp();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // Runs on an OkHttp thread, so the IOException message is relayed to the main
                // thread before onFail is called.
                if (callback != null && handler != null) {

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFail(e.getMessage());
                        }
                    });

                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Reads the whole body on the worker thread; string() can be called only once
                    // on a response body.
                    final String json = response.body().string();
                    LogUtil.i("HttpProxy",allUrl+" 返回数据："+ json);
                    if (callback != null && handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(json);
                            }
                        });
                    }
                }catch (Exception e){
                    // A failure while reading the body is reported through onFail on the main
                    // thread instead of escaping to OkHttp.
                    e.printStackTrace();
                    if (callback != null && handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFail(e.getMessage());
                            }
                        });
                    }
                }

            }
        });
        return request;
    }


    /**
     * Sends params as a form-encoded POST tagged with an empty string. A lost connection or a
     * non-http(s) URL is reported synchronously through callback.onFail, and no request is sent. A
     * non-null map gets the versions entry before it is logged and encoded.
     */
    public static void post(String url,String token,final Map<String,String> params, final HttpRequestCallback callback) {

        if (disposeNoNetworkRequest(callback)) {
            return;
        }
        if (!URLUtil.isNetworkUrl(url)) {
            callback.onFail("url is error");
            return;
        }
        // Runs before logging and body building, so both the logged JSON and the form include the
        // versions entry.
        addCommonParam(params);
        if(params!=null) {
            LogUtil.i("HttpProxy", "请求:" + params.get("action") + ":" + new Gson().toJson(params));
        }
        FormBody.Builder builder =  new FormBody.Builder();
        if (params != null) {
            for (String key : params.keySet()) {
                // Entries with a null key or null value are left out of the form.
                if(key!=null && params.get(key) != null) {
                    builder.add(URLEncoder.encode(key), params.get(key));
                }
            }
        }
        Request request;
        // The LK_TOKEN header is added only when a non-empty token is given.
        if (StringUtils.isEmpty(token)){
            request = new Request.Builder().url(url).post(builder.build()).tag("").build();
        }else {
            request = new Request.Builder().url(url).post(builder.build()).addHeader("LK_TOKEN",token).tag("").build();
        }
        initOkHttp();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                if (callback != null && handler !=null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFail(e.getMessage());
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    final String json = response.body().string();
                    if(params!=null) {
                        LogUtil.i("HttpProxy",params.get("action") + ":" + json);
                    }
                    if (callback != null && handler !=null) {
                        handler.post(new Runnable() {


                            @Override
                            public void run() {
                                // Success is reported only when the body parses as a JSONObject; a
                                // bare JSON array or plain text goes to onFail with the parser's
                                // message.
                                try {
                                    // Only checks that the response is valid JSON
                                    JSONObject jsonObject = new JSONObject(json);
                                    callback.onSuccess(json);
                                } catch (JSONException e) {
                                    callback.onFail(e.getMessage());
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }catch (Exception e){
                    // Reading the body failed; the exception message is relayed through the
                    // handler.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFail(e.getMessage());
                        }
                    });
                }
            }
        });
    }



    public static void displayImage(String url, ImageView image) {

    }

    public static void cancelRequest(Object reqeustTag) {

    }

    public static void cancelAllRequest() {

    }

    //给请求添加参数
    private static void addCommonParam(Map<String, String> params) {


        if (params == null){
            params = new HashMap<>();
        }



        // Adds the SDK version from ConfigManager under "versions", replacing any caller value for
        // that key, and only when the version string is non-empty.
        String version = ConfigManager.getInstance().getSDKVersion();
        if (!TextUtils.isEmpty(version)){
            params.put("versions", version);
        }
    }

    /**
     * Returns true after showing a "Network Error" toast and calling callback.onFail when the
     * SDK's current activity reports no network, which lets post stop early; otherwise returns
     * false.
     */
    private static <T> boolean disposeNoNetworkRequest(final HttpRequestCallback callback) {

        if (Utils.getNetworkType(LinkingSDK.getInstance().mCurrActivity) == Utils.NET_TYPE_NO) {
            ToastUtils.showLongToastSafe("Network Error");
            callback.onFail("Network Error");

            return true;
        }
        return false;
    }

    /**
     * Replaces each null value with an empty string in place and returns the same map, e.g.
     * {a=null, b=1} becomes {a=, b=1}; only existing keys are rewritten, so the key set does not
     * change while iterating.
     */
    private static Map<String, String> checkParams(Map<String, String> map){
        for(Map.Entry<String, String> entry:map.entrySet()){
            if(null == entry.getValue()){
                map.put(entry.getKey(), "");
            }
        }
        return map;
    }


    /**
     * get请求时把参数加到url后面
     * @param url
     * @param params
     * @param paramsEncoding
     * @return
     */
    public static String getUrlWithQueryString(String url, Map<String, String> params,
                                               String paramsEncoding) {
        StringBuilder encodedParams = new StringBuilder();
        if (params != null && params.size() > 0) {
            try {
                for (Map.Entry<String,String> entry : params.entrySet()) {
                    if(null != entry.getValue()){
                        encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                        encodedParams.append('=');
                        encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
                        encodedParams.append('&');
                    }
                }
            } catch (UnsupportedEncodingException uee) {
                // An unknown encoding name is rethrown unchecked; with DEFAULT_PARAMS_ENCODING
                // this does not occur, since every Java platform supports UTF-8.
                throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
            }
            // Every value was null, so the URL is returned unchanged rather than with a dangling
            // '?'.
            if (encodedParams.length() == 0) {
                return url;
            }
            if (url.indexOf("?") == -1){
                url += "?" + encodedParams.substring(0, encodedParams.length() - 1);
            } else {
                url += "&" + encodedParams.substring(0, encodedParams.length() - 1);
            }
        }
        return url;
    }



}
