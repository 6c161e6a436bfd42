/*
 * Lets the logged-in user pick a new avatar from a grid supplied by the server. The constructor
 * captures the current account and builds the views; initViews wires the buttons and grid and
 * requests the avatar list, which setHeadView parses and displays while previewing the current
 * avatar. Tapping a grid item stores it in infoCheck, previews it and redraws the grid with only
 * that item marked. Confirming sends its id through headUpdate, saves the id on the local account
 * and broadcasts a user-center refresh.
 */
package com.lk.sdk.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.linking.android.sdk.R;
import com.lk.common.model.HeadImgInfo;
import com.lk.common.model.User;
import com.lk.sdk.LinkingSDK;
import com.lk.sdk.manager.AccountManager;
import com.lk.sdk.net.DataService;
import com.lk.sdk.net.HttpRequestCallback;
import com.lk.sdk.ut.LinkingPreferencesUtil;
import com.lk.sdk.ut.ScreenUtils;
import com.lk.sdk.ut.StringUtils;
import com.lk.sdk.ut.ToastUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ChangeHeadDialog extends BaseDialog {
    private View mView;

    private ImageButton btnCancel;
    private Button btn_real_confirm;
    private GridView gvChange;

    public ChangeHeadDialog(Context context) {
        super(context, R.style.lk_common_dialog_style);

        // Neither outside taps nor the back key close the dialog. Only the cancel button or a
        // successful update do.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        // Captured before initViews runs, so the confirm callback can update and save this same
        // account object.
        user = AccountManager.loginAccount();
        mView = getLayoutInflater().inflate(R.layout.lk_dialog_user_head, null);
        setContentView(mView);

        initViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void initViews() {
        btn_real_confirm = mView.findViewById(R.id.jz_btn_real_confirm);
        gvChange = mView.findViewById(R.id.gv_my_head_change);
        btnCancel = mView.findViewById(R.id.jz_btn_cancel_real_name_dialog);
        ImageView ivHead = mView.findViewById(R.id.lk_user_iv_head);

        if (LinkingPreferencesUtil.single().isWsy()) {
            btn_real_confirm.setBackgroundResource(R.drawable.lk_new_btn_red1_wsy);
        }

        btnCancel.setOnClickListener(view -> dismiss());
        btn_real_confirm.setOnClickListener(view -> {
            // Nothing is sent until a grid item has been tapped.
            if (infoCheck == null) {
                ToastUtils.showLongToast("请选中要修改的头像");
            } else {
                DataService.headUpdate(infoCheck.getId() + "", new HttpRequestCallback<String>() {
                    @Override
                    public void onSuccess(String result) {

                        ToastUtils.showLongToast("修改成功");
                        // The head icon is stored as the selected id in string form, which
                        // setHeadView later compares with toInt. Broadcast type 3 asks the user
                        // center to refresh. A failed update leaves the dialog open and shows no
                        // message.
                        user.setHead_icon(infoCheck.getId() + "");
                        AccountManager.saveAccount(user);

                        Intent intent = new Intent();
                        intent.setAction("com.lk.user_center_update");
                        intent.putExtra("type", 3);
                        if (LinkingSDK.getInstance().mCurrActivity != null)
                            LinkingSDK.getInstance().mCurrActivity.sendBroadcast(intent);
                        dismiss();
                    }

                    @Override
                    public void onFail(String errorMsg) {

                    }
                });
            }
        });
        gvChange.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection becomes the adapter item at the tapped position and is previewed
                // in the large head image.
                infoCheck = (HeadImgInfo.DataBean) parent.getAdapter().getItem(position);
                Glide.with(LinkingSDK.getInstance().mCurrActivity).load(infoCheck.getUrl()).into(ivHead);
                // Marks as checked only the entry whose id equals the selection, then sets a new
                // adapter so every cell redraws its border from the checked flags.
                if (infoCheck != null && mHeadImgInfo != null) {
                    List<HeadImgInfo.DataBean> data = mHeadImgInfo.getData();
                    for (HeadImgInfo.DataBean datum : data) {
                        if (datum.getId() == (infoCheck.getId())) {
                            datum.setChecked(true);
                        } else {
                            datum.setChecked(false);
                        }
                    }
                    gvChange.setAdapter(new HeadAdapter(mHeadImgInfo.getData()));
                }
            }
        });
        // The avatar list is requested as soon as the views are built. On failure the grid stays
        // empty.
        DataService.headList(new HttpRequestCallback<String>() {
            @Override
            public void onSuccess(String result) {
                setHeadView(result, ivHead);
            }

            @Override
            public void onFail(String errorMsg) {

            }
        });
    }

    /**
     * Parsed avatar list, which stays null until headList succeeds. infoCheck holds the tapped
     * entry and stays null until the first tap.
     */
    HeadImgInfo mHeadImgInfo;
    HeadImgInfo.DataBean infoCheck;

    /**
     * Parses the list with Gson and fills the grid only when it has at least one entry. The
     * preview loads every entry whose id equals the account's head icon parsed as an int, so an
     * icon of "7" previews the entry with id 7.
     */
    private void setHeadView(String result, ImageView ivHead) {
        User user = AccountManager.loginAccount();
        if (StringUtils.isNoEmpty(result)) {
            mHeadImgInfo = new Gson().fromJson(result, HeadImgInfo.class);

            if (mHeadImgInfo != null && mHeadImgInfo.getData() != null && mHeadImgInfo.getData().size() > 0) {
                gvChange.setAdapter(new HeadAdapter(mHeadImgInfo.getData()));
                for (HeadImgInfo.DataBean dataBean : mHeadImgInfo.getData()) {
                    if (dataBean.getId() == StringUtils.toInt(user.getHead_icon())) {
                        Glide.with(LinkingSDK.getInstance().mCurrActivity).load(dataBean.getUrl()).into(ivHead);
                    }
                }
            }
        }
    }

    /**
     * Account captured in the constructor. setHeadView reads its own fresh copy instead.
     */
    User user;

    /**
     * Uses the same width rule as the bind dialog: 65% of the screen width in landscape and 90% in
     * portrait.
     */
    @Override
    public void show() {
        Window window = this.getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            int orientation = this.getContext().getResources().getConfiguration().orientation; //获取屏幕方向
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) { //横屏
                layoutParams.width = (int) (ScreenUtils.getInstance().getWidth() * 0.65);
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
                layoutParams.width = (int) (ScreenUtils.getInstance().getWidth() * 0.9);
            }
            this.getWindow().setAttributes(layoutParams);
        }
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Grid adapter over the list it is given. The list reference is kept as is, so checked flags
     * set on mHeadImgInfo's data show on the next redraw.
     */
    private class HeadAdapter extends BaseAdapter {
        List<HeadImgInfo.DataBean> datas = new ArrayList<>();

        public HeadAdapter(List<HeadImgInfo.DataBean> data) {
            datas = data;
        }

        @Override
        public int getCount() {
            // A null list yields an empty grid.
            return datas == null ? 0 : datas.size();
        }

        @Override
        public HeadImgInfo.DataBean getItem(int position) {
            return datas.get(position) == null ? null : datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses cells through the ViewHolder tag and inflates a new cell only when convertView is
         * null. Each cell loads its avatar URL and draws the theme-colour border for the checked
         * entry, and a light grey border otherwise.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder = null;

            if (convertView == null) {
                convertView = LayoutInflater.from(LinkingSDK.getInstance().mCurrActivity).inflate(R.layout.lk_item_head_change, null);
                mHolder = new ViewHolder();
                mHolder.iv_user_head = convertView.findViewById(R.id.lk_user_iv_head);
                convertView.setTag(mHolder);

            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }
            HeadImgInfo.DataBean headBean = getItem(position);

            if (headBean != null) {
                Glide.with(LinkingSDK.getInstance().mCurrActivity)
                        .load(headBean.getUrl())
                        .into(mHolder.iv_user_head);
                if (headBean.isChecked()) {
                    mHolder.iv_user_head.setBorderColor(ContextCompat.getColor(LinkingSDK.getInstance().mCurrActivity, R.color.lk_theme_color));
                } else {
                    mHolder.iv_user_head.setBorderColor(Color.parseColor("#e2e2e2"));
                }
            }
            return convertView;
        }

        class ViewHolder {
            CircleImageView iv_user_head;
        }
    }


}
