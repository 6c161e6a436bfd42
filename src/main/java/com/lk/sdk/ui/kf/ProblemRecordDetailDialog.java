/*
 * Shows one customer-service question record full-screen: its type, question text, creation time
 * and reply, all taken from the DataBean passed to the constructor. While the view is built,
 * DataService.headList fetches avatar data as a JSON string, and setHeadView loads into the header
 * image the URL whose id matches the logged-in user's head_icon. Each show() first lets the dialog
 * create its views, then calls initData, which sends readReponseInfo for the record's id when that
 * id is non-empty. The result of that request is not used by either callback.
 */
package com.lk.sdk.ui.kf;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.linking.android.sdk.R;
import com.lk.common.model.HeadImgInfo;
import com.lk.common.model.ProblemRecordInfo;
import com.lk.common.model.User;
import com.lk.sdk.LinkingSDK;
import com.lk.sdk.manager.AccountManager;
import com.lk.sdk.net.DataService;
import com.lk.sdk.net.HttpRequestCallback;
import com.lk.sdk.ui.BaseDialog;
import com.lk.sdk.ut.StringUtils;

import java.util.List;

public class ProblemRecordDetailDialog extends BaseDialog implements
        View.OnClickListener {

    private Activity mContext;
    private ProblemRecordInfo.DataBean bean;
    private ImageView iv_common_close_lk;

    /**
     * The bean may be null; the dialog then shows the layout's own text, but the avatar request is
     * still sent.
     */
    public ProblemRecordDetailDialog(Activity context, ProblemRecordInfo.DataBean bean) {
        super(context, R.style.lk_sdk_full_screen_dialog);
        this.mContext = context;
        this.bean = bean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag goes on the window before super.onCreate and before initView sets
        // the content view.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView() {
        setCanceledOnTouchOutside(false);
        setCancelable(true);

        View view = getLayoutInflater().inflate(R.layout.lk_problem_list_record_detail_view, null);
        setContentView(view);

        ImageView lk_sdk_imageView = findViewById(R.id.lk_sdk_imageView);

        iv_common_close_lk = view.findViewById(R.id.iv_common_close_lk);

        ImageView iv_head_user = view.findViewById(R.id.iv_head_user);

        TextView tv_problem_title_text = view.findViewById(R.id.tv_problem_title_text);

        TextView tv_user_problem = view.findViewById(R.id.tv_user_problem);

        TextView tv_user_time = view.findViewById(R.id.tv_user_time);

        TextView tv_kf_response = view.findViewById(R.id.tv_kf_response);

        iv_common_close_lk.setOnClickListener(this);

        // "问题类型：" is prefixed to the type; the other three fields are shown as the server sent
        // them.
        if (bean != null) {
            tv_problem_title_text.setText("问题类型：" + bean.getQuestion_type());
            tv_user_problem.setText(bean.getQuestion());
            tv_user_time.setText(bean.getCreate_time());
            tv_kf_response.setText(bean.getReply_content());
        }

        // Runs once per dialog creation. On failure the header image keeps whatever the layout
        // gives it.
        DataService.headList(new HttpRequestCallback<String>() {

            @Override
            public void onSuccess(String response) {
                setHeadView(response,iv_head_user);
            }

            @Override
            public void onFail(String message) {
            }
        });
    }

    /**
     * Parses the response with Gson into HeadImgInfo and compares each entry's numeric id with
     * StringUtils.toInt of the user's head_icon. Every matching entry starts a Glide load, so with
     * head_icon "3" and entries with ids 1 and 3, only id 3's URL is loaded, and if ids repeat,
     * the last match is the one shown.
     */
    private void setHeadView(String response,ImageView iv_head_user) {
        User user = AccountManager.loginAccount();
        if (StringUtils.isNoEmpty(response)) {
            HeadImgInfo headImgInfo = new Gson().fromJson(response, HeadImgInfo.class);
            if (headImgInfo != null && headImgInfo.getData() != null && headImgInfo.getData().size() > 0) {
                List<HeadImgInfo.DataBean> data = headImgInfo.getData();
                for (HeadImgInfo.DataBean dataBean : data) {
                    if (dataBean.getId() == StringUtils.toInt(user.getHead_icon())) {
                        // Glide is bound to the SDK's current activity rather than to this
                        // dialog's mContext.
                        Glide.with(LinkingSDK.getInstance().mCurrActivity).load(dataBean.getUrl())
                                .into(iv_head_user);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_common_close_lk) {
            dismiss();
        } else if (view.getId() == R.id.tv_order_time_chose) {
        }
    }

    @Override
    public void show() {
        // Dialog.show() runs onCreate on the first show, so the views exist before initData runs;
        // the read report is sent on every show, not only the first.
        super.show();
        initData();
    }

    private void initData() {
        // Skips the report when there is no record or the record id is empty.
        if (bean == null || !StringUtils.isNoEmpty(bean.getId()))
            return;

        DataService.readReponseInfo(bean.getId(), new HttpRequestCallback<String>() {

            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFail(String message) {

            }
        });
    }
}
