/*
 * Holds the activity that the follow-up dialogs are opened from, plus the red-dot view read from
 * the layout. onCreate builds the view and wires three buttons to onClick. submitProblem is the
 * only network path, and show() refreshes the dot after creation.
 */
package com.lk.sdk.ui.kf;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.linking.android.sdk.R;
import com.lk.common.model.ServiceProblemInfo;
import com.lk.sdk.net.DataService;
import com.lk.sdk.net.HttpRequestCallback;
import com.lk.sdk.ui.BaseDialog;
import com.lk.sdk.ut.LinkingPreferencesUtil;
import com.lk.sdk.ut.StringUtils;
import com.lk.sdk.ut.ToastUtils;

/**
 * Customer-service entry of the user center. "Submit a problem" loads the problem types and opens
 * SubmitProblemDialog with them; "My problems" opens ProblemRecordDialog. The dot on "My problems"
 * follows the stored unread-reply flag at each show.
 */
public class CustomerServiceDialog extends BaseDialog implements View.OnClickListener {

    private Activity mContext;
    private View view_red_dot;

    public CustomerServiceDialog(Activity context) {
        super(context, R.style.lk_sdk_full_screen_dialog);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag is set on the window before super.onCreate and setContentView run.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // The back key dismisses the dialog; a tap outside does not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);

        View view = getLayoutInflater().inflate(R.layout.lk_kf_customer_service_view, null);
        setContentView(view);
        view_red_dot = view.findViewById(R.id.lk_w_kf_record_dot);
        view.findViewById(R.id.lk_w_kf_close).setOnClickListener(this);
        view.findViewById(R.id.lk_w_kf_submit).setOnClickListener(this);
        view.findViewById(R.id.lk_w_kf_record).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.lk_w_kf_close) {
            dismiss();
        } else if (view.getId() == R.id.lk_w_kf_submit) {
            submitProblem();
        } else if (view.getId() == R.id.lk_w_kf_record) {
            // Hides the dot only on screen. The stored flag is unchanged, so the next show() can
            // bring the dot back.
            new ProblemRecordDialog(mContext).show();
            view_red_dot.setVisibility(View.GONE);
        }
    }

    /**
     * The loading indicator is dismissed on both success and failure; a failure shows the
     * server's message.
     */
    private void submitProblem() {
        // The spinner is this dialog's own LoadingDialog and stays up while the request runs.
        showLoading();
        DataService.problemList(new HttpRequestCallback<ServiceProblemInfo>() {
            @Override
            public void onSuccess(ServiceProblemInfo info) {
                dismissLoading();
                // The fetched problem types go to SubmitProblemDialog; this dialog stays open
                // beneath it.
                new SubmitProblemDialog(mContext, info).show();
            }

            @Override
            public void onFail(String message) {
                dismissLoading();
                // An empty message fails silently; only the spinner goes away.
                if (StringUtils.isNoEmpty(message)) {
                    ToastUtils.showShortToast(message);
                }
            }
        });
    }

    /**
     * super.show runs first so that onCreate has already assigned view_red_dot.
     */
    @Override
    public void show() {
        super.show();
        view_red_dot.setVisibility(LinkingPreferencesUtil.single().isHasInfo() ? View.VISIBLE : View.GONE);
    }
}
