/*
 * Shows a first-run prompt that cannot be cancelled. Its text holds two clickable phrases that
 * open agreement pages in a fullscreen WebView dialog, and its cancel and confirm buttons call
 * back to the caller. Each time initView runs, it builds the spans and fetches the game setting
 * JSON into preferences. clickBtn1 and clickBtn2 prefer URLs from the auth config held by the
 * preferences utility and fall back to the two constructor URLs. showAgreement builds a new
 * license dialog on each call and keeps the latest one in mLicenseDialog, so its OK button can
 * close it.
 */
package com.lk.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.linking.android.sdk.R;
import com.lk.common.model.SettingInfo;
import com.lk.sdk.manager.ConfigManager;
import com.lk.sdk.manager.DialogStackManager;
import com.lk.sdk.net.DataService;
import com.lk.sdk.net.HttpRequestCallback;
import com.lk.sdk.net.okhttp.HttpProxy;
import com.lk.sdk.ut.LinkingPreferencesUtil;
import com.lk.sdk.ut.ScreenUtils;
import com.lk.sdk.ut.StringUtils;

public class FirstConfirmDialog extends BaseDialog implements View.OnClickListener{

    private View.OnClickListener onClickListener;
    private View.OnClickListener onCancelClickListener;
    private TextView mTvInfo;
    /**
     * These are the fallback URLs for the first and second phrase, used when the stored auth
     * config gives none.
     */
    private String mUrl1;
    private String mUrl2;

    public FirstConfirmDialog(Activity activity,
                              String url1,
                              String url2,
                              View.OnClickListener onClickListener,
                              View.OnClickListener onCancelClickListener) {
        super(activity, R.style.lk_dialog_style);
        this.mUrl1 = url1;
        this.mUrl2 = url2;
        this.onClickListener = onClickListener;
        this.onCancelClickListener = onCancelClickListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // The back key and outside touches cannot close it, so only the two buttons dismiss it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.lk_dialog_first_confirm, null, false);
        mTvInfo = view.findViewById(R.id.tv_first_dlg_info_tips);
        String txtInfo = getContext().getString(R.string.lk_quit_first_info);
        String txtTip1 = getContext().getString(R.string.lk_quit_first_tip1);
        // Each phrase is looked up inside the full info text. indexOf gives -1 when the phrase is
        // absent, and the > 0 tests also skip a phrase that starts at index 0, so such a phrase
        // stays plain text.
        int tip1Index = txtInfo.indexOf(txtTip1);
        SpannableString spannableString = new SpannableString(txtInfo);
        if (tip1Index > 0) {
            // For example, a phrase that starts at index 12 and is 6 characters long gets a span
            // over characters 12 to 18. Exclusive at both ends means text inserted at its edges
            // does not join the span.
            spannableString.setSpan(new Clickable(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickBtn1();
                }
            }, getContext().getResources().getColor(R.color.lk_theme_color)), tip1Index, tip1Index + txtTip1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        String txtTip2 = getContext().getString(R.string.lk_quit_first_tip2);
        int tip2Index = txtInfo.indexOf(txtTip2);
        if (tip2Index > 0) {
            spannableString.setSpan(new Clickable(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickBtn2();
                }
            }, getContext().getResources().getColor(R.color.lk_theme_color)), tip2Index, tip2Index + txtTip2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        mTvInfo.setText(spannableString);
        // LinkMovementMethod makes the clickable spans respond to taps. The highlight color
        // replaces the default tap highlight with the transparent3 color resource.
        mTvInfo.setMovementMethod(LinkMovementMethod.getInstance());
        mTvInfo.setHighlightColor(getContext().getResources().getColor(R.color.lk_transparent3));
        view.findViewById(R.id.tv_id_card_info_tips_cancel_gm).setOnClickListener(this);
        view.findViewById(R.id.tv_id_card_info_tips_confirm_gm).setOnClickListener(this);
        setContentView(view);

        // An asynchronous GET of the game config URL that runs on every creation. The response
        // arrives later and failures are ignored, so the prompt works whether or not the fetch
        // succeeds.
        HttpProxy.get(ConfigManager.getInstance().getGameConfig(), null, null, new HttpRequestCallback<String>() {
            @Override public void onSuccess(String result) {
                // An empty or non-JSON body is reported through DataService.exceptionRecord with
                // the raw text and is not parsed.
                if (StringUtils.isEmpty(result) || !StringUtils.isJson(result)) {
                    DataService.exceptionRecord("配置json异常", result);
                    return;
                }
                SettingInfo settingInfo = new Gson().fromJson(result, SettingInfo.class);
                // The parsed settings replace whatever the preferences utility held.
                LinkingPreferencesUtil.single()
                        .setSettingInfo(settingInfo);
            }
            @Override public void onFail(String errorMsg) {
            }
        });
    }

    private void clickBtn1(){
        // A null auth config, or an empty license URL in it, falls back to mUrl1.
        String licenseagreement = LinkingPreferencesUtil.single().getAuth_config() == null ? null : LinkingPreferencesUtil.single().getAuth_config().getLicenseagreement();
        if (StringUtil.isNotEmpty(licenseagreement)){
            showAgreement(licenseagreement);
        }else{
            showAgreement(mUrl1);
        }
    }

    private void clickBtn2(){
        // The privacy policy uses the same fallback, with mUrl2.
        String privacypolicy = LinkingPreferencesUtil.single().getAuth_config() == null ? null : LinkingPreferencesUtil.single().getAuth_config().getPrivacypolicy();
        if (StringUtil.isNotEmpty(privacypolicy)){
            showAgreement(privacypolicy);
        }else{
            showAgreement(mUrl2);
        }
    }

    private void showAgreement(String url){
        Log.d(TAG, " ========== showAgreement url >> " + url);
        View view= LayoutInflater.from(getContext()).inflate(R.layout.activity_com_linking_dialog_user_agreement, null);
        Button button = view.findViewById(R.id.com_fireflygames_license_ok);
        WebView webView = view.findViewById(R.id.web_view_agreement);
        // Pinch zoom is allowed but the on-screen zoom buttons are hidden. Wide viewport with
        // overview mode fits the page width to the screen.
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
        }
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // Pages are always fetched from the network instead of the cache. On API 21 and above,
        // mixed content is also loaded.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        webView.loadUrl(url);
        // The listener reads mLicenseDialog when tapped. By then the field has been assigned below
        // to the dialog built in this call.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLicenseDialog.dismiss();
            }
        });

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        // A new dialog is built on each call, and the field holds only the most recent one.
        mLicenseDialog = new Dialog(getContext(), R.style.lk_common_dialog_style);
        mLicenseDialog.setContentView(view);
        mLicenseDialog.setCanceledOnTouchOutside(false);
        // The license dialog fills the whole screen and is fullscreen, while this prompt is sized
        // in show().
        mLicenseDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mLicenseDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mLicenseDialog.show();
    }

    private Dialog mLicenseDialog;

    @Override
    public void onClick(View v) {
        // The buttons are matched by resource id. Cancel notifies its listener before dismissing;
        // confirm dismisses before notifying.
        if (v.getId() == R.id.tv_id_card_info_tips_cancel_gm) {
            if (null != onCancelClickListener) {
                onCancelClickListener.onClick(v);
            }
            dismiss();
        } else if (v.getId() == R.id.tv_id_card_info_tips_confirm_gm) {
            dismiss();
            if (null != onClickListener) {
                onClickListener.onClick(v);
            }
        }
    }

    public void show() {
        if (getWindow()!=null){
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            int ori = getContext().getResources().getConfiguration().orientation; //获取屏幕方向
            // Landscape takes 86% of the screen width and portrait takes 90%. The height is always
            // 90% of the screen height, for example 1080 × 0.9 = 972 px.
            if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                layoutParams.width = (int) (ScreenUtils.getInstance().getWidth()
                        * 0.86);//设置宽度
            } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
                layoutParams.width = (int) (ScreenUtils.getInstance().getWidth()
                        * 0.9);//设置宽度
            }
            layoutParams.height = (int)(ScreenUtils.getInstance().getHeight() * 0.9);
            getWindow().setAttributes(layoutParams);
        }
        // Showing is skipped when the dialog stack manager finds a name containing
        // FirstConfirmDialog, but the window size above is still applied.
        if (!DialogStackManager.getInstance().findOneNameContain(
                FirstConfirmDialog.class.getSimpleName())) {
            super.show();
        }
    }
}
