/*
 * Shows the logged-in user's account panel: the ID with a copy action, the bind and real-name
 * status, the avatar, the SDK version, and entries that open customer service, orders, binding and
 * real-name flows. onCreate registers a broadcast receiver and then builds the views from
 * AccountManager.loginAccount(). Later broadcasts carrying a type extra patch the avatar, the bind
 * badge or the real-name label in place, and RedDotObserverUtil pushes red-dot changes through
 * update. show() sizes the window and subscribes to red-dot updates, and dismiss() removes both
 * registrations.
 */
package com.lk.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.linking.android.sdk.R;
import com.lk.common.callback.CommonCallback;
import com.lk.common.callback.RedDotObserver;
import com.lk.common.model.HeadImgInfo;
import com.lk.common.model.User;
import com.lk.sdk.LinkingSDK;
import com.lk.sdk.manager.AccountManager;
import com.lk.sdk.manager.ConfigManager;
import com.lk.sdk.net.DataService;
import com.lk.sdk.net.HttpRequestCallback;
import com.lk.sdk.ui.kf.CustomerServiceDialog;
import com.lk.sdk.ut.LinkingPreferencesUtil;
import com.lk.sdk.ut.RedDotObserverUtil;
import com.lk.sdk.ut.SPUtil;
import com.lk.sdk.ut.ScreenUtils;
import com.lk.sdk.ut.StringUtils;
import com.lk.sdk.ut.ToastUtils;

import java.util.List;

public class UserCenterDialog extends BaseDialog implements RedDotObserver {

    /**
     * Opens BindDialog for an unbound user. It is hidden once the user is bound, both when the
     * panel is built and on a type-2 broadcast.
     */
    ImageView ivChangeHead;
    private ImageView ivCopyId;
    private TextView myOrderTv;
    /**
     * Bind-status label: green with the phone number or WeChat nickname when bound, grey when not.
     * The type-2 broadcast rewrites it.
     */
    private TextView topRealOK;
    /**
     * Red dot whose visibility comes from LinkingPreferencesUtil on show and from update() after
     * that.
     */
    private View view_red_dot;
    private Activity mActivity;
    /**
     * Assigned when registration is attempted and cleared in dismiss, so the receiver is
     * unregistered at most once.
     */
    private UpdateReceiver mUpdateReceiver;
    private CommonCallback mCommonCallback;
    /**
     * Real-name entry whose text reflects the verification state; a type-1 broadcast switches it
     * to the in-progress text.
     */
    private TextView realNameModeTv;
    private TextView customerServerTv;
    private ImageView ivHead;
    /**
     * Closed by dismissLinkDialog if it is showing.
     */
    private Dialog mSelectLinkDialog;

    /**
     * The activity is used to register the receiver, start child dialogs, load images with Glide
     * and post UI work; the callback is only stored.
     */
    public UserCenterDialog(Activity context, CommonCallback loginCallback) {
        super(context, R.style.lk_common_dialog_style);
        this.mActivity = context;
        this.mCommonCallback = loginCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both steps run in the same main-thread call, and a receiver registered without a handler
        // is also called on the main thread, so no broadcast is handled before the views are
        // assigned.
        registerBroadcastReceiver();
        initViews();

    }

    private void initViews() {
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        // One-element array so the anonymous head-list callback below can read the user. That
        // callback sees the user as of build time, not a later login.
        User[] userHolder = new User[1];
        View view = getLayoutInflater().inflate(R.layout.activity_com_linking_dialog_accountsetting, null);
        setContentView(view);

        TextView tvTop = view.findViewById(R.id.com_fireflygame_accountsetting_id);
        ImageView changeAccountIv = view.findViewById(R.id.iv_change_account_lk);
        ImageView btnCommonClose = view.findViewById(R.id.iv_common_close_lk);
        realNameModeTv = view.findViewById(R.id.tv_real_name_mode);
        topRealOK = view.findViewById(R.id.tv_real_name_ok);
        customerServerTv = view.findViewById(R.id.tv_lk_service_mode);
        view_red_dot = view.findViewById(R.id.view_red_dot);
        TextView tVVersionNum = view.findViewById(R.id.tv_version_name);
        // The label keeps its layout text when the SDK reports no version name; otherwise it shows
        // the name prefixed with v.
        if (StringUtils.isNoEmpty(LinkingSDK.getInstance().getSdkVersionName())) {
            tVVersionNum.setText("v." + LinkingSDK.getInstance().getSdkVersionName());
        }
        ivCopyId = view.findViewById(R.id.tv_copy_id);
        myOrderTv = view.findViewById(R.id.tv_my_order_mode);
        ivHead = view.findViewById(R.id.lk_user_iv_head);
        ivChangeHead = view.findViewById(R.id.iv_change_head_lk);
        changeAccountIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinkingSDK.getInstance().logout();
                dismiss();
            }
        });
        customerServerTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new CustomerServiceDialog(mActivity).show();
            }
        });
        ivHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ChangeHeadDialog(mActivity).show();
            }
        });
        ivCopyId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the account at tap time rather than at build time, and shows the toast
                // only when clipBoard reports success.
                User logUser = AccountManager.loginAccount();
                if (logUser != null) {
                    if (LinkingSDK.getInstance().clipBoard(logUser.getId())) {
                        ToastUtils.showShortToast("复制用户ID成功！");
                    }
                }
            }
        });
        btnCommonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Config can hide the switch-account button; its listener stays attached but cannot be
        // reached while the button is gone.
        if (ConfigManager.getInstance().hideChangeAccount()) {
            changeAccountIv.setVisibility(View.GONE);
        }
        userHolder[0] = AccountManager.loginAccount();
        User user = userHolder[0];
        if (user != null) {
            tvTop.setText(mActivity.getString(R.string.lk_user_center_user_id) + user.getId());
            // For a bound user the check icon is drawn left of the label with 5 dp padding, and
            // the text is chosen in this order: the phone number if present, else the nickname for
            // a WeChat login, else the layout's own text stays beside the icon. The type-2
            // broadcast handler repeats these same steps, so a change here must be mirrored there.
            if (user.isBind()) {
                Drawable drawable = ContextCompat.getDrawable(mActivity, R.drawable.lk_ic_real_name_ok);
                // setCompoundDrawables draws nothing without bounds, so the drawable's minimum
                // size is used as its bounds.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                topRealOK.setCompoundDrawablePadding(ScreenUtils.getInstance().dip2px(5));
                topRealOK.setCompoundDrawables(drawable, null, null, null);
                if (StringUtils.isNoEmpty(user.getPhone())) {
                    topRealOK.setText("已绑定 " + user.getPhone());
                    topRealOK.setTextColor(Color.parseColor("#25DFA4"));
                } else {
                    if (StringUtils.isEquals("WeChat", user.getLogin_type())){
                        if (StringUtils.isNoEmpty(user.getNick_name())) {
                            topRealOK.setText("已绑定 " + user.getNick_name() + "(微信)");
                            topRealOK.setTextColor(Color.parseColor("#25DFA4"));
                        }
                    }
                }
            } else {
                topRealOK.setText("未绑定 ");
                topRealOK.setTextColor(Color.parseColor("#E2E2E2"));
                topRealOK.setCompoundDrawables(null, null, null, null);
            }
            // With a real name on file, real_verify 1 shows in-progress and 2 shows verified, and
            // any other value keeps the layout text. Without a real name the label invites
            // verification.
            if (StringUtils.isNoEmpty(user.getReal_name())) {
                if (user.getReal_verify() == 1) {
                    realNameModeTv.setText("认证中");
                } else if (user.getReal_verify() == 2) {
                    realNameModeTv.setText("已实名");
                }
            } else {
                realNameModeTv.setText("实名认证");
            }

        } else {
            // Not logged in: only the ID label changes, and the bind and real-name labels keep
            // their layout text.
            tvTop.setText(mActivity.getString(R.string.not_logged_in));
        }

        realNameModeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toRealName is called with false on every tap, whatever the current verification
                // state.
                LinkingSDK.getInstance().toRealName(false);
            }
        });


        myOrderTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MyOrderDialog(mActivity).show();
            }
        });
        // Re-reads the account so that a bound user never sees the bind entry.
        User logUser = AccountManager.loginAccount();
        if (logUser != null) {
            if (logUser.isBind()) {
                ivChangeHead.setVisibility(View.GONE);
            }
        }
        ivChangeHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User loginUser = AccountManager.loginAccount();
                // Binding state is checked again at tap time because the account may have changed
                // since the panel was built; a bound user only gets a toast.
                if (loginUser != null && !loginUser.isBind()) {
                    // BindDialog gets a null second argument and an empty callback, so nothing
                    // here reacts to its result directly.
                    new BindDialog(mActivity, null, new CommonCallback() {
                        @Override
                        public void callback(int type) {

                        }
                    }).show();
                } else {
                    ToastUtils.showLongToast("已绑定");
                }
            }
        });
        // The avatar list JSON is cached under head_img_json. When the cache is empty the list is
        // fetched from the server, and a failed fetch leaves the layout's default avatar. The
        // fetched string is only used for this render and is not written to the cache here.
        String headString = SPUtil.getInstance().getValue("head_img_json");
        if (StringUtils.isEmpty(headString)) {
            DataService.headList(new HttpRequestCallback<String>() {
                @Override
                public void onSuccess(String headString) {
                    setHeadView(headString, ivHead, userHolder[0]);
                }

                @Override
                public void onFail(String error) {

                }
            });
        } else {
            setHeadView(headString, ivHead, userHolder[0]);
        }
    }


    /**
     * Parses the avatar list and loads with Glide the URL of each entry whose numeric id equals
     * the user's head_icon parsed as an int. For example, head_icon "3" picks the entry with id 3.
     * Empty JSON, a null user or an empty list does nothing, and a list with no match leaves the
     * current image.
     */
    private void setHeadView(String headString, ImageView ivHead, User user) {
        if (StringUtils.isNoEmpty(headString) && user != null) {
            HeadImgInfo headImgInfo = new Gson().fromJson(headString, HeadImgInfo.class);
            if (headImgInfo != null && headImgInfo.getData() != null && headImgInfo.getData().size() > 0) {
                List<HeadImgInfo.DataBean> dataBeans = headImgInfo.getData();
                // There is no break, so if several entries share the id, each load targets the
                // same view and the last request replaces the earlier ones.
                for (HeadImgInfo.DataBean data : dataBeans) {
                    if (data.getId() == StringUtils.toInt(user.getHead_icon())) {
                        Glide.with(mActivity).load(data.getUrl()).into(ivHead);
                    }
                }
            }
        }
    }


    /**
     * Listens for com.lk.user_center_update on the host activity. Any exception is printed and
     * swallowed, so the dialog still opens. Because mUpdateReceiver is assigned before
     * registering, dismiss tries to unregister it either way and relies on its own catch.
     */
    private void registerBroadcastReceiver() {
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("com.lk.user_center_update");
        try {
            this.mUpdateReceiver = new UpdateReceiver();
            // Targeting Android 14, a receiver for the app's own broadcast must be registered with
            // the export flag (there from Android 13), or the registration is refused.
            if (mActivity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mActivity.registerReceiver(this.mUpdateReceiver, localIntentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else if (mActivity != null) {
                mActivity.registerReceiver(this.mUpdateReceiver, localIntentFilter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches on the int extra type: 3 reloads the avatar from the cached list, 2 switches the
     * panel to the bound state, and 1 marks real-name as in progress. Other values, and intents
     * without the extra, are ignored. Each change is run through runOnUiThread on the host
     * activity.
     */
    class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if (intent.hasExtra("type")) {
                if (mActivity != null) {
                    // The default 0 matches no case, though hasExtra has already ruled out a
                    // missing key.
                    int type = intent.getIntExtra("type", 0);
                    switch (type) {
                        case 3:
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Uses the current login rather than the build-time user, so a
                                    // changed head_icon shows once the cache holds the list.
                                    String headString = SPUtil.getInstance().getValue("head_img_json");
                                    setHeadView(headString, ivHead, AccountManager.loginAccount());
                                }
                            });
                            break;
                        case 2:
                            if (mActivity != null) {
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (ivChangeHead != null && topRealOK != null) {
                                            User user = AccountManager.loginAccount();
                                            // Hides the bind entry and redraws the badge with the
                                            // same rules as initViews. The user is re-read here to
                                            // pick up the phone or nickname now stored.
                                            ivChangeHead.setVisibility(View.GONE);
                                            Drawable drawable = ContextCompat.getDrawable(mActivity, R.drawable.lk_ic_real_name_ok);
                                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                            topRealOK.setCompoundDrawablePadding(ScreenUtils.getInstance().dip2px(5));
                                            topRealOK.setCompoundDrawables(drawable, null, null, null);
                                            if (StringUtils.isNoEmpty(user.getPhone())) {
                                                topRealOK.setText("已绑定 " + user.getPhone());
                                                topRealOK.setTextColor(Color.parseColor("#25DFA4"));
                                            } else {
                                                if (StringUtils.isEquals("WeChat", user.getLogin_type())){
                                                    if (StringUtils.isNoEmpty(user.getNick_name())) {
                                                        topRealOK.setText("已绑定 " + user.getNick_name() + "(微信)");
                                                        topRealOK.setTextColor(Color.parseColor("#25DFA4"));
                                                    }
                                                }
                                            }
                                        }
                                    }
                                });
                            }
                            break;
                        case 1:
                            if (mActivity != null) {
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (realNameModeTv != null) {
                                            // Only the in-progress text is set here; no broadcast
                                            // case sets the verified text.
                                            realNameModeTv.setText("认证中");
                                        }
                                    }
                                });
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Red-dot callback from RedDotObserverUtil: type 1 shows the dot and any other value hides it.
     * The call is ignored until onCreate has assigned the view.
     */
    @Override
    public void update(int type) {
        if (view_red_dot != null) {
            view_red_dot.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Closes mSelectLinkDialog only if it exists and is showing, so calling it again does nothing.
     */
    public void dismissLinkDialog() {
        if (mSelectLinkDialog != null && mSelectLinkDialog.isShowing()) {
            if (mSelectLinkDialog != null) {
                mSelectLinkDialog.dismiss();
            }
        }
    }

    /**
     * Also closes mSelectLinkDialog and unregisters the red-dot observer, which undoes what show()
     * registered, and the update receiver that onCreate registered (each opening builds a new
     * dialog).
     */
    @Override
    public void dismiss() {
        super.dismiss();
        dismissLinkDialog();
        RedDotObserverUtil.getInstance().removeObserver(this);
        // Nulling the field after the attempt keeps a second dismiss from unregistering again.
        if (mUpdateReceiver != null) {
            try {
                mActivity.unregisterReceiver(mUpdateReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mUpdateReceiver = null;
        }
    }

    @Override
    public void show() {
        // Width is set before super.show: 65% of the screen width in landscape and 90% in
        // portrait. For example, a 1080 px portrait width gives 972. Any other orientation value
        // keeps the style's width.
        if (getWindow() != null) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            int ori = this.getContext().getResources().getConfiguration().orientation;
            if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                params.width = (int) (ScreenUtils.getInstance().getWidth() * 0.65);
            } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
                params.width = (int) (ScreenUtils.getInstance().getWidth() * 0.9);
            }
            getWindow().setAttributes(params);
        }
        super.show();
        // Registering after super.show matters because the first show runs onCreate, which assigns
        // view_red_dot; only then do the lines below and any update() call see a real view.
        RedDotObserverUtil.getInstance().registerObserver(this);
        // The initial dot state comes from the stored flag, and update() changes it later.
        if (!LinkingPreferencesUtil.single().isHasInfo()) {
            view_red_dot.setVisibility(View.GONE);
        } else {
            view_red_dot.setVisibility(View.VISIBLE);
        }
    }

}
