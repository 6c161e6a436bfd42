/*
 * Builds its row in code: horizontal, centred vertically, with 12 dp padding, and the layout's
 * children inflated straight into this LinearLayout. setData picks the icon and label from the pay
 * type string. The Checkable methods keep mChecked and the mark image in step.
 */
package com.lk.common.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.linking.android.sdk.R;

/**
 * One row of PayTypeDialog's list: the pay method's icon, its name and a check mark. As a
 * Checkable row, the mark follows the ListView's checked item.
 */
public class PayItemView extends LinearLayout implements Checkable {

    private ImageView mIcon;
    private TextView mName;
    private ImageView mCheck;
    /**
     * Backs isChecked. Only setChecked writes it, so it always matches the mark image.
     */
    private boolean mChecked;

    public PayItemView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 12 dp in pixels, for example 24 at density 2.0; the cast truncates any fraction.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        // attachToRoot true puts the layout's views directly into this row.
        LayoutInflater.from(context).inflate(R.layout.lk_widget_pay_item, this, true);
        mIcon = findViewById(R.id.lk_w_pay_item_icon);
        mName = findViewById(R.id.lk_w_pay_item_name);
        mCheck = findViewById(R.id.lk_w_pay_item_check);
        // Starts with the unchecked image, so a fresh row never shows an empty mark.
        setChecked(false);
    }

    /**
     * payType is one entry of the config's pay type list, for example "google" or "mycard". An
     * unknown type shows its own text with the generic icon.
     */
    public void setData(String payType) {
        // Trimming makes " google " match. Matching is case-sensitive, so "Google" takes the
        // default branch. A null type becomes an empty name with the generic icon.
        String type = payType == null ? "" : payType.trim();
        switch (type) {
            case "google":
                mIcon.setImageResource(R.drawable.lk_ic_w_pay_google);
                mName.setText(R.string.lk_w_pay_google);
                break;
            case "mycard":
                mIcon.setImageResource(R.drawable.lk_ic_w_pay_mycard);
                mName.setText(R.string.lk_w_pay_mycard);
                break;
            case "alipay":
                mIcon.setImageResource(R.drawable.lk_ic_w_pay_alipay);
                mName.setText(R.string.lk_w_pay_alipay);
                break;
            case "wechat":
                mIcon.setImageResource(R.drawable.lk_ic_w_pay_wechat);
                mName.setText(R.string.lk_w_pay_wechat);
                break;
            default:
                mIcon.setImageResource(R.drawable.lk_ic_w_pay_other);
                mName.setText(type);
                break;
        }
    }

    @Override
    public void setChecked(boolean checked) {
        mChecked = checked;
        mCheck.setImageResource(checked ? R.drawable.lk_ic_w_pay_check_on : R.drawable.lk_ic_w_pay_check_off);
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }
}
