/*
 * Shows the question types carried in a ServiceProblemInfo as a full-screen list. Tapping a type
 * starts FeedBackActivity with that type string in the "infoCheck" extra, then closes this dialog.
 * The list is bound in initData on each show(), after super.show() has created the views. A
 * ProblemAdapter holds the list of strings, and its getView fills one TextView per row.
 */
package com.lk.sdk.ui.kf;

import android.app.Activity;
import android.content.Intent;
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

import com.linking.android.sdk.R;
import com.lk.common.model.ServiceProblemInfo;
import com.lk.sdk.LinkingSDK;
import com.lk.sdk.ui.BaseDialog;

import java.util.ArrayList;
import java.util.List;

public class SubmitProblemDialog extends BaseDialog implements
        View.OnClickListener {

    private Activity mContext;

    private ImageView iv_common_close_lk;
    private TextView tv_order_time_chose;
    private ListView lv_order_info;
    /**
     * Supplied by the caller; only getData().getTypes() is read from it.
     */
    private ServiceProblemInfo problemInfo;

    public SubmitProblemDialog(Activity context, ServiceProblemInfo problemInfo) {
        super(context, R.style.lk_sdk_full_screen_dialog);
        this.mContext = context;
        this.problemInfo = problemInfo;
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

        View view = getLayoutInflater().inflate(R.layout.lk_problem_list_view, null);
        setContentView(view);

        ImageView lk_sdk_imageView = findViewById(R.id.lk_sdk_imageView);

        iv_common_close_lk = view.findViewById(R.id.iv_common_close_lk);

        tv_order_time_chose = view.findViewById(R.id.tv_order_time_chose);
        lv_order_info = view.findViewById(R.id.lv_order_info);

        iv_common_close_lk.setOnClickListener(this);
        tv_order_time_chose.setOnClickListener(this);
        lv_order_info.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null list entry gives a null item, which is then passed on as a null extra.
                String item = (String) parent.getAdapter().getItem(position);
                Intent intent =new Intent(mContext, FeedBackActivity.class);
                intent.putExtra("infoCheck",item);
                // The activity is started from the Activity given to the constructor; the dialog
                // is dismissed right after.
                mContext.startActivity(intent);

                dismiss();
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
        // Dialog.show() runs onCreate on the first show, so lv_order_info is set before initData
        // binds to it. Each later show binds a new adapter.
        super.show();
        initData();
    }

    /**
     * A null problemInfo or null data sets no adapter. A null types list gives an adapter with zero
     * rows.
     */
    private void initData() {
        if (problemInfo != null && problemInfo.getData() != null) {
            lv_order_info.setAdapter(new ProblemAdapter(problemInfo.getData().getTypes()));
        }
    }

    /**
     * Row ids are positions, and rows are inflated from the SDK's current activity.
     */
    private class ProblemAdapter extends BaseAdapter {

        List<String> datas = new ArrayList<>();

        public ProblemAdapter(List<String> datas) {
            this.datas = datas;
        }

        @Override
        public int getCount() {
            if (datas == null) {
                return 0;
            }
            return datas.size();
        }

        @Override
        public String getItem(int position) {
            // A null entry returns null, and getView then shows that row empty.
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
            // The holder is created once per inflated row and read back from the tag when a row is
            // recycled.
            if (convertView == null) {
                convertView = LayoutInflater.from(LinkingSDK.getInstance().mCurrActivity).inflate(R.layout.lk_item_problem_info, null);
                vh = new ViewHolder();
                vh.tv_problem_name = convertView.findViewById(R.id.tv_problem_name);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            String item = getItem(position);
            // Text is set in both branches, so a recycled row never keeps the name of an earlier
            // row.
            if (item != null) {
                vh.tv_problem_name.setText(item);
            } else {
                vh.tv_problem_name.setText("");
            }
            return convertView;
        }

        class ViewHolder {
            TextView tv_problem_name;
        }
    }
}
