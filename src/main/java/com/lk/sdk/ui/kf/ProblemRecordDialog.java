/*
 * Lists the user's submitted customer-service questions full-screen, each row with time, question,
 * processing status and an unread red dot. Every show() fetches the list through
 * DataService.problemRecordList behind a loading indicator and binds a new ProblemAdapter. Tapping
 * a row that has reply content opens ProblemRecordDetailDialog. If that row is unread, read posts
 * its id to /question/read and marks it read locally. Once that post gets a response,
 * /user/check_token is called; its question_red_dot flag is stored in preferences and, when false,
 * clears the red dot for registered observers and on the floating drag button.
 */
package com.lk.sdk.ui.kf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.linking.android.sdk.R;
import com.lk.common.model.AddictionInfo;
import com.lk.common.model.ProblemRecordInfo;
import com.lk.common.model.User;
import com.lk.sdk.LinkingSDK;
import com.lk.sdk.manager.AccountManager;
import com.lk.sdk.net.DataService;
import com.lk.sdk.net.HttpRequestCallback;
import com.lk.sdk.net.HttpUtils;
import com.lk.sdk.ui.BaseDialog;
import com.lk.sdk.ut.JsonUtils;
import com.lk.sdk.ut.LinkingPreferencesUtil;
import com.lk.sdk.ut.LogUtil;
import com.lk.sdk.ut.RedDotObserverUtil;
import com.lk.sdk.ut.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ProblemRecordDialog extends BaseDialog implements
        View.OnClickListener {

    private Activity mContext;

    private ImageView iv_common_close_lk;
    private TextView tv_order_time_chose;
    /**
     * Gets a fresh adapter from initData on every show.
     */
    private ListView lv_order_info;

    public ProblemRecordDialog(Activity context) {
        super(context, R.style.lk_sdk_full_screen_dialog);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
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

        View view = getLayoutInflater().inflate(R.layout.lk_problem_list_record_view, null);
        setContentView(view);

        ImageView lk_sdk_imageView = findViewById(R.id.lk_sdk_imageView);

        iv_common_close_lk = view.findViewById(R.id.iv_common_close_lk);

        tv_order_time_chose = view.findViewById(R.id.tv_order_time_chose);
        lv_order_info = view.findViewById(R.id.lv_order_info);

        iv_common_close_lk.setOnClickListener(this);
        tv_order_time_chose.setOnClickListener(this);
        // The tapped row's dot view is hidden on every tap. A row without reply content opens
        // nothing and stays unread in the data, so a later rebind shows its dot again.
        lv_order_info.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem returns null for a null list entry, which the check below covers.
                ProblemRecordInfo.DataBean item = (ProblemRecordInfo.DataBean) parent.getAdapter().getItem(position);
                if (item != null && StringUtils.isNoEmpty(item.getReply_content())) {
                    new ProblemRecordDetailDialog(mContext, item).show();

                    // Only items whose isRead is false are reported. The item is then marked read,
                    // so a rebind keeps its dot hidden and a second tap sends no report.
                    if (!item.isRead()) {
                        read(item.getId());
                        item.setRead(true);
                    }
                }
                if (view != null) {
                    // Only the tapped row's view changes; other rows follow their item's isRead
                    // when next bound.
                    View view_red_dot = view.findViewById(R.id.view_red_dot);
                    view_red_dot.setVisibility(View.GONE);
                }
            }
        });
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
        super.show();
        initData();
    }

    /**
     * The loading indicator is dismissed in both callbacks. A failure, or a null list, leaves the
     * previous adapter (or none) in place.
     */
    private void initData() {
        showLoading();
        DataService.problemRecordList(new HttpRequestCallback<ProblemRecordInfo>() {

            @Override
            public void onSuccess(ProblemRecordInfo info) {
                dismissLoading();
                if (info != null && info.getData() != null) {
                    lv_order_info.setAdapter(new ProblemAdapter(info.getData()));
                }
            }

            @Override
            public void onFail(String message) {
                dismissLoading();
            }
        });
    }

    /**
     * Sends a multipart form with one field, "id". The LK_TOKEN header is added only when an
     * account is logged in. A new OkHttpClient is created on each call, and enqueue runs the
     * callbacks on OkHttp's background thread, not the UI thread.
     */
    private void read(String log_id) {
        String url = LinkingPreferencesUtil.single().getUrlStart() + "/question/read";

        OkHttpClient client = new OkHttpClient();
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("id", log_id)
                .build();


        Request request = null;
        User user = AccountManager.loginAccount();
        if (user != null) {
            request = new Request
                    .Builder()
                    .url(url)
                    .header("LK_TOKEN", user.getToken())
                    .post(requestBody)
                    .build();
        } else {
            request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();
        }

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.e("FeedBackActivity", "上传图片 " + e.getMessage());
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads and consumes the whole response body; it is only logged.
                LogUtil.i("ProblemRecordDialog", "已读 " + response.body().string());

                /**
                 * 检查token
                 */
                String url_check_token = LinkingPreferencesUtil.single().getUrlStart() + "/user/check_token";
                // The token check starts only after the read report has an HTTP response, so the
                // red-dot flag it returns is fetched after the report was sent. It is skipped when
                // no account is logged in.
                User user = AccountManager.loginAccount();
                if (user != null) {

                    JSONObject jsonObject = new JSONObject();
                    try {
                        // The body is {"time":"1"}, passed through JsonUtils.getSignJson before
                        // posting with the user's token.
                        jsonObject.put("time", "1");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String toJson = JsonUtils.getSignJson(jsonObject).toString();
                    HttpUtils.post_body(url_check_token, user.getToken(), toJson, new HttpUtils.StringCallback() {
                        @Override
                        public void onSuccess(String message) {
                            // Empty responses are ignored. Parse errors are caught below and only
                            // printed.
                            if (StringUtils.isNoEmpty(message)) {
                                try {
                                    AddictionInfo addictionInfo = new Gson().fromJson(message, AddictionInfo.class);
                                    if (addictionInfo == null) {
                                        return;
                                    }
                                    if (addictionInfo.getData() != null) {
                                        // The stored flag follows the server in both cases, but
                                        // observers are notified only when it is false. For
                                        // example, a false flag stores false, sends 0 to
                                        // RedDotObserverUtil and hides the drag button's dot; a
                                        // true flag stores true and notifies nothing.
                                        LinkingPreferencesUtil.single().setHasInfo(addictionInfo.getData().isQuestion_red_dot());
                                        if (!addictionInfo.getData().isQuestion_red_dot()) {
                                            RedDotObserverUtil.getInstance().notifyObserver(0);
                                            // When the SDK holds no drag button, only the
                                            // observers and preference are updated.
                                            if (LinkingSDK.getInstance().m_dragBtn != null) {
                                                LinkingSDK.getInstance().m_dragBtn.setDotShow(addictionInfo.getData().isQuestion_red_dot());
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFail(int errorCode, Exception e, String message) {

                        }
                    });
                }
            }
        });
    }



    /**
     * Wraps the list reference it is given. Item ids are positions, and rows are inflated from the
     * SDK's current activity.
     */
    private class ProblemAdapter extends BaseAdapter {

        List<ProblemRecordInfo.DataBean> datas = new ArrayList<>();

        public ProblemAdapter(List<ProblemRecordInfo.DataBean> datas) {
            this.datas = datas;
        }

        @Override
        public int getCount() {
            // A null list gives zero rows, so the ListView never calls getItem or getView for it.
            if (datas == null) {
                return 0;
            }
            return datas.size();
        }

        @Override
        public ProblemRecordInfo.DataBean getItem(int position) {
            // A null entry yields null. A position outside the list throws from List.get.
            if (datas.get(position) == null) {
                return null;
            }
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            // A fresh row inflates its views once and stores them as the tag; a recycled row
            // reuses that holder instead of searching again.
            if (convertView == null) {
                convertView = LayoutInflater.from(LinkingSDK.getInstance().mCurrActivity).inflate(R.layout.lk_item_problem_record_info, null);
                vh = new ViewHolder();
                vh.tv_problem_time = convertView.findViewById(R.id.tv_problem_time);
                vh.tv_problem_title = convertView.findViewById(R.id.tv_problem_title);
                vh.tv_problem_statue = convertView.findViewById(R.id.tv_problem_statue);
                vh.view_red_dot = convertView.findViewById(R.id.view_red_dot);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            ProblemRecordInfo.DataBean item = getItem(position);
            if (item != null) {
                vh.tv_problem_time.setText(item.getCreate_time());
                vh.tv_problem_title.setText(item.getQuestion());
                // Only status 1 shows "处理中" in blue; every other value, such as 0 or 2, shows
                // "处理完成" in gray.
                if (item.getStatus() == 1) {
                    vh.tv_problem_statue.setText("处理中");
                    vh.tv_problem_statue.setTextColor(Color.parseColor("#2AA9EA"));
                } else {
                    vh.tv_problem_statue.setText("处理完成");
                    vh.tv_problem_statue.setTextColor(Color.parseColor("#4d4d4d"));
                }
                // Both branches set visibility, so a recycled row never keeps the previous row's
                // dot state.
                if (item.isRead()) {
                    vh.view_red_dot.setVisibility(View.GONE);
                } else {
                    vh.view_red_dot.setVisibility(View.VISIBLE);
                }
            }
            return convertView;
        }

        class ViewHolder {
            TextView tv_problem_time;
            TextView tv_problem_title;
            TextView tv_problem_statue;
            View view_red_dot;

        }
    }
}
