/*
 * Lets the user choose a payment channel from a comma-separated list, read from the SDK
 * preferences when the dialog is constructed. PayTypeAdapter turns that list into one PayItemView
 * per entry in a ListView. Tapping a row splits the same string again to find the chosen entry,
 * and "google" sends the caller's order map to PayHelper.createOrder. When the preference is empty
 * or missing, the list gets no adapter and no click handler, so nothing can be chosen.
 */
package com.lk.sdk.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.linking.android.sdk.R;
import com.lk.common.widget.PayItemView;
import com.lk.sdk.pay.PayHelper;
import com.lk.sdk.ut.LinkingPreferencesUtil;

import java.util.Map;

/**
 * 支付方式选择页面
 */
public class PayTypeDialog extends BaseDialog {
    private static final String TAG = PayTypeDialog.class.getName();
    private Context mContext;
    private PayTypeAdapter mPayTypeAdapter;
    private ListView mLvPaytypeList;

    /**
     * Order parameters from the caller, passed unchanged to PayHelper once a channel is picked.
     */
    Map<String, String> mMap;
    /**
     * Read once in the constructor, so later changes to the preference do not reach a dialog that
     * already exists.
     */
    String payTypes;

    public PayTypeDialog(Context context, Map<String, String> map) {
        super(context, R.style.lk_dialog_style);
        this.mContext = context;
        this.mMap = map;
        payTypes = LinkingPreferencesUtil.single().payType();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag and the transparent background (ColorDrawable(0) has alpha 0) are
        // set on the window so that only the inflated layout is visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.lk_paytype_dialog, null);
        mLvPaytypeList = (ListView) view.findViewById(R.id.gm_paytype_list);
        if (!TextUtils.isEmpty(payTypes)) {
            mPayTypeAdapter = new PayTypeAdapter(payTypes.split(","));
            mLvPaytypeList.setAdapter(mPayTypeAdapter);
            mLvPaytypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                        long arg3) {
                    // The row position indexes the same split order the adapter was given. For
                    // example, with "google,mycard" a tap on position 0 picks "google". Names that
                    // match no case fall through the switch and nothing happens.
                    String payType = payTypes.split(",")[position];
                    switch (payType) {
                        case "mycard": {
                            break;
                        }
                        case "google": {
                            PayHelper.getInstance().createOrder(mMap, "google");
                            break;
                        }
                    }
                }
            });
        }
        setContentView(view);
    }

    class PayTypeAdapter extends BaseAdapter {
        private String[] payList;

        private PayTypeAdapter(String[] payList) {
            this.payList = payList;
        }

        @Override
        public int getCount() {
            // A null array counts as an empty list, so the ListView draws no rows instead of
            // failing.
            return payList != null ? payList.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return payList[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new PayItemView is created only when there is no view to recycle. This adapter
            // only ever creates PayItemView, so a recycled view passes the instanceof check and
            // just gets the new entry's text.
            if (convertView == null) {
                convertView = new PayItemView(mContext);
            }
            PayItemView view = (convertView instanceof PayItemView) ? (PayItemView) convertView : null;
            if (view == null)
                return null;

            view.setData(payList[position]);
            return convertView;
        }
    }
}
