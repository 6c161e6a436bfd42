/*
 * Full-screen activity that runs an H5 payment page in a WebView. onCreate configures the WebView
 * and builds an order string from the intent extras plus the game id and the logged-in user id. It
 * Base64-encodes that string into the order parameter of the configured H5 pay URL, or a built-in
 * default, and loads it. Wallet-app schemes are handed to the system, and reaching the return
 * address sent in the order finishes the activity, as the close icon does; the back key is
 * swallowed.
 */
package com.lk.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.linking.android.sdk.R;
import com.lk.sdk.LinkingSDK;
import com.lk.sdk.manager.AccountManager;
import com.lk.sdk.manager.ConfigManager;
import com.lk.sdk.ut.Base64Util;
import com.lk.sdk.ut.LogUtil;
import com.lk.sdk.ut.StringUtils;

public class WebPayActivity extends Activity implements View.OnClickListener {
    String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature and fullscreen flag must be set before setContentView adds content,
        // or requestWindowFeature throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lk_activity_web_pay);
        ImageView ivClose = findViewById(R.id.iv_web_pay_close);
        ivClose.setOnClickListener(this);
        WebView webView = findViewById(R.id.lk_web_pay_web_view);
        // Several settings are set more than once, and the later call is the one in effect:
        // overview mode ends false, the layout ends NARROW_COLUMNS, and on KitKat and later the
        // cache mode becomes LOAD_CACHE_ELSE_NETWORK.
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.getSettings().setBuiltInZoomControls(true);//支持缩放
            webView.getSettings().setDisplayZoomControls(false);//隐藏缩放按钮
        }
        webView.getSettings().setUseWideViewPort(true);//可任意比例缩放
        webView.getSettings().setLoadWithOverviewMode(true);//setUseWideViewPort方法设置webview推荐使用的窗口。setLoadWithOverviewMode方法是设置webview加载的页面的模式。
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE); // 5.x后混合内容使用兼容模式
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setLoadWithOverviewMode(false);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setUseWideViewPort(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                LogUtil.i(TAG, "shouldOverrideUrlLoading>>" + url);
                if (url == null) return false;
                try {
                    if (url.startsWith("weixin://") || url.startsWith("alipays://")) {
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                        startActivity(intent);
                        return true;
                    } else if (url.startsWith("https://web-pay.example/close")) {
                        finish();
                        return true;
                    }
                } catch (Exception e) { //防止crash (如手机上没有安装处理某个scheme开头的url的APP, 会导致crash)
                    return false;
                }
                return super.shouldOverrideUrlLoading(webView, url);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                sslErrorHandler.cancel();
            }
        });
        webView.setWebChromeClient(new WebChromeClient());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        //设置js交互
        webView.addJavascriptInterface(new GMPayResult(), "GMPayResult");
        // Extras are read as strings; a missing one is appended as the text null, because Java
        // string concatenation prints null.
        String product_id = getIntent().getStringExtra("product_id");
        String cp_order_no = getIntent().getStringExtra("cp_order_no");
        String amount = getIntent().getStringExtra("amount");
        String server_id = getIntent().getStringExtra("server_id");
        String role_id = getIntent().getStringExtra("role_id");
        String notify_url = getIntent().getStringExtra("notify_url");
        String extra = getIntent().getStringExtra("extra");
        String product_desc = getIntent().getStringExtra("product_desc");
        // Values are joined as key=value pairs without URL encoding, and the whole string is then
        // Base64-encoded. extra is added only when non-empty, and return_url carries the address
        // that shouldOverrideUrlLoading watches for to finish.
        StringBuilder sb = new StringBuilder();
        sb.append("game_id=" + LinkingSDK.getInstance().getGameId());
        sb.append("&cp_order_no=" + cp_order_no);
        sb.append("&product_id=" + product_id);
        sb.append("&product_desc=" + product_desc);
        sb.append("&amount=" + amount);
        sb.append("&server_id=" + server_id);
        sb.append("&role_id=" + role_id);
        // Needs a logged-in account, because loginAccount() is dereferenced directly.
        sb.append("&user_id=" + AccountManager.loginAccount().getId());
        if (StringUtils.isNoEmpty(extra)) {
            sb.append("&extra=" + extra);
        }
        sb.append("&return_url=https://web-pay.example/close");
        sb.append("&notify_url=" + notify_url);
        LogUtil.e(TAG, sb.toString());
        String url;
        // A non-empty h5PayUrl from ConfigManager replaces the built-in address; in both cases the
        // encoded order goes in the order query parameter.
        if (StringUtils.isNoEmpty(ConfigManager.getInstance().h5PayUrl())) {
            url = ConfigManager.getInstance().h5PayUrl() + "?order=" + Base64Util.encodeBase64(sb.toString());
        } else {
            url = "https://web-pay.example/index.php/index/app/pay" + "?order=" + Base64Util.encodeBase64(sb.toString());
        }
        LogUtil.i(TAG, "url=" + url);
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_web_pay_close) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the page can be left only through the close icon or the return
        // address.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public class GMPayResult {
        @JavascriptInterface
        public void payCancel() {
        }
        @JavascriptInterface
        public void paySucc() {
        }
        @JavascriptInterface
        public void payFailed() {
        }
        @JavascriptInterface
        public void payTest() {
        }
    }

}
