/*
 * Full-screen dialog that lists the user's orders for one month. Every show() resets the month
 * label to the current month and requests that month's orders. Tapping the label opens a
 * year-month picker whose confirmed choice updates the label and requests again. requestOrder
 * swaps in a new OrderAdapter over the returned records; each row shows order number, date, and
 * description with price, and tapping the number copies it to the clipboard. The close icon
 * dismisses the dialog.
 */
package com.lk.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.linking.android.sdk.R;
import com.lk.common.model.MyOrderInfo;
import com.lk.sdk.LinkingSDK;
import com.lk.sdk.net.DataService;
import com.lk.sdk.net.HttpRequestCallback;
import com.lk.sdk.ut.StringUtils;
import com.lk.sdk.ut.ToastUtilss;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;

public class MyOrderDialog extends BaseDialog implements View.OnClickListener {

    private ListView lv_order_info;
    private ImageView iv_common_close_lk;
    private TextView tv_order_time_chose;
    /**
     * The constructor's context, used to build the picker and show toasts.
     */
    private Context mContext;
    private Timer mTimer;

    public MyOrderDialog(Context context) {
        super(context, R.style.lk_sdk_full_screen_dialog);
        mContext = context;
        fullscreen();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag goes on the window before initView inflates and sets the content.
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

        View mView = getLayoutInflater().inflate(R.layout.lk_order_my_view, null);
        setContentView(mView);
        ImageView lk_sdk_imageView = findViewById(R.id.lk_sdk_imageView);

        iv_common_close_lk = mView.findViewById(R.id.iv_common_close_lk);
        tv_order_time_chose = mView.findViewById(R.id.tv_order_time_chose);
        lv_order_info = mView.findViewById(R.id.lv_order_info);
        iv_common_close_lk.setOnClickListener(this);
        tv_order_time_chose.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; only the close icon and the month label have this
        // listener.
        int id = v.getId();
        if (id == R.id.iv_common_close_lk) {
            dismiss();
        } else if (id == R.id.tv_order_time_chose) {

            //时间选择器
            TimePickerView pvTime = new TimePickerBuilder(mContext, new OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {//选中事件回调
                    // Both formats read the same chosen date: the label gets the Chinese
                    // year-month pattern and the request gets the dash-separated year-month
                    // pattern.
                    SimpleDateFormat chinaFormat = new SimpleDateFormat("yyyy年MM月");
                    SimpleDateFormat normalFormat = new SimpleDateFormat("yyyy-MM");
                    tv_order_time_chose.setText(chinaFormat.format(date));

                    // The label is updated before the request, so it names the chosen month even
                    // when the request fails.
                    requestOrder(normalFormat.format(date));
                }
            })
                    .setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                        // Scrolling the wheels is ignored; only a confirmed selection reaches
                        // onTimeSelect.
                        @Override
                        public void onTimeSelectChanged(Date date) {
                        }
                    })
                    .setType(new boolean[]{true, true, false, false, false, false})
                    .isDialog(true)
                    .addOnCancelClickListener(new View.OnClickListener() {
                        // Cancelling leaves both the label and the list unchanged.
                        @Override
                        public void onClick(View v) {
                        }
                    })
                    .setItemVisibleCount(5)
                    .setLineSpacingMultiplier(2.0f)
                    .isAlphaGradient(true)
                    .build();

            // The picker is built with isDialog(true), so it can own a Dialog; the styling below
            // and pvTime.show() run only when getDialog returns one, and otherwise the picker
            // never appears.
            Dialog mDialog = pvTime.getDialog();
            if (mDialog != null) {

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.BOTTOM);

                params.leftMargin = 0;
                params.rightMargin = 0;
                // The picker container is stretched to full width at the bottom with zero side
                // margins, so it spans the screen edge to edge.
                pvTime.getDialogContainerLayout().setLayoutParams(params);

                Window dialogWindow = mDialog.getWindow();
                if (dialogWindow != null) {
                    dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                    dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                    // Dims the content behind the picker to 30 percent.
                    dialogWindow.setDimAmount(0.3f);
                }
                pvTime.show();
            }
        }
    }

    /**
     * On success the list gets a fresh adapter, replacing the previous one. A failed request
     * empties the list, since the label already names the requested month, and shows the error.
     */
    private void requestOrder(String time) {

        // Each callback installs a new adapter, so when requests overlap, whichever callback runs
        // last decides what the list shows.
        DataService.orderList(time, new HttpRequestCallback<MyOrderInfo>() {
            @Override
            public void onSuccess(MyOrderInfo myOrderInfo) {
                lv_order_info.setAdapter(new OrderAdapter(myOrderInfo.getData().getRecords()));

            }

            @Override
            public void onFail(String errorMsg) {
                lv_order_info.setAdapter(new OrderAdapter(null));
                if (!StringUtils.isEmpty(errorMsg)) {
                    ToastUtilss.showShort(mContext, errorMsg);
                }
            }
        });

    }

    @Override
    public void show() {
        // super.show() runs first, so the dialog is visible before the request; the list fills in
        // when a callback runs. Each show starts over from the current month, whatever was picked
        // last time.
        super.show();
        initData();
    }

    private void initData() {

        SimpleDateFormat chinaFormat = new SimpleDateFormat("yyyy年MM月");
        SimpleDateFormat normalFormat = new SimpleDateFormat("yyyy-MM");

        // Same two patterns as the picker callback: the display form goes on the label and the
        // dash form goes into the request.
        tv_order_time_chose.setText(chinaFormat.format(new Date()));
        requestOrder(normalFormat.format(new Date()));

    }


    /**
     * Read-only adapter over one response's records. A null list counts as empty because getCount
     * returns 0, which is how a failed request clears the view.
     */
    private class OrderAdapter extends BaseAdapter {

        List<MyOrderInfo.DataBean.RecordsBean> datas = new ArrayList<>();

        public OrderAdapter(List<MyOrderInfo.DataBean.RecordsBean> data) {
            // The list is kept as given, not copied, and null replaces the initial empty list.
            datas = data;
        }

        @Override
        public int getCount() {
            if (datas == null) {
                return 0;
            }
            return datas.size();
        }

        @Override
        public MyOrderInfo.DataBean.RecordsBean getItem(int position) {
            // A null record is passed on as null, and getView then leaves that row's views
            // untouched.
            if (datas.get(position) == null) {
                return null;
            }
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids, so the position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Recycled rows reuse the holder stored in their tag, so findViewById runs only when a
            // row is first inflated.
            if (convertView == null) {

                // Inflated from the SDK's current activity rather than the dialog's context, with
                // no parent view.
                convertView = LayoutInflater.from(LinkingSDK.getInstance().mCurrActivity).inflate(R.layout.lk_item_my_order, null);
                viewHolder = new ViewHolder();

                viewHolder.tv_order_amount = convertView.findViewById(R.id.tv_order_amount);
                viewHolder.tv_order_time = convertView.findViewById(R.id.tv_order_time);
                viewHolder.tv_order_name = convertView.findViewById(R.id.tv_order_name);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            MyOrderInfo.DataBean.RecordsBean info = getItem(position);
            // With a null record, a recycled row keeps the text it showed before.
            if (info != null) {
                viewHolder.tv_order_amount.setText("订单号：" + info.getOrder_no());
                // A new listener is attached on every bind, so the copied number is always the
                // current record's, not the one the recycled view first displayed.
                viewHolder.tv_order_amount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LinkingSDK.getInstance().clipBoard(info.getOrder_no());
                        ToastUtilss.showShort(LinkingSDK.getInstance().mCurrActivity, "成功复制订单号");
                    }
                });
                viewHolder.tv_order_time.setText(info.getDate());
                // Description and price share one view: the description, a space, the yuan sign,
                // then the amount as the server returned it.
                viewHolder.tv_order_name.setText(info.getProduct_desc() + " ￥" + info.getAmount());
            }
            return convertView;
        }

        class ViewHolder {
            /**
             * Cached child views of one row, stored in the row's tag.
             */
            TextView tv_order_amount, tv_order_time, tv_order_name;

        }
    }

}
