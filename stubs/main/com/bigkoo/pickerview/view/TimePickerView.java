// Stand-in for Android-PickerView (com.contrarywind:Android-PickerView 4.1.9, not served here):
// com.bigkoo.pickerview.view.TimePickerView. A small picker with a year wheel (ten years either side of now)
// and a month wheel, a cancel and a confirm button. A change of a wheel calls the change listener, confirm calls
// the select listener with the first day of the picked month. As a dialog it is shown in its own Dialog,
// otherwise in the Activity's content view.
package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import com.linking.android.sdk.R;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {

    private static final int YEARS_AROUND_NOW = 10;

    private final Context context;
    private final Dialog dialog;
    private final FrameLayout rootView;
    private final LinearLayout contentContainer;
    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;

    public TimePickerView(Context context, final OnTimeSelectListener selectListener,
                          final OnTimeSelectChangeListener changeListener, boolean[] type, boolean isDialog,
                          final View.OnClickListener cancelListener) {
        this.context = context;
        dialog = isDialog ? new Dialog(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar) : null;
        Context themed = dialog != null ? dialog.getContext() : context;

        Calendar now = Calendar.getInstance();
        yearPicker = new NumberPicker(themed);
        yearPicker.setId(R.id.lk_w_picker_year);
        // Always ten years either side of now, with no way to change it; the library's builder can
        // set the range through setRangDate.
        yearPicker.setMinValue(now.get(Calendar.YEAR) - YEARS_AROUND_NOW);
        yearPicker.setMaxValue(now.get(Calendar.YEAR) + YEARS_AROUND_NOW);
        yearPicker.setValue(now.get(Calendar.YEAR));
        yearPicker.setVisibility(type[0] ? View.VISIBLE : View.GONE);
        monthPicker = new NumberPicker(themed);
        monthPicker.setId(R.id.lk_w_picker_month);
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        monthPicker.setValue(now.get(Calendar.MONTH) + 1);
        monthPicker.setVisibility(type[1] ? View.VISIBLE : View.GONE);
        NumberPicker.OnValueChangeListener onChange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (changeListener != null) {
                    changeListener.onTimeSelectChanged(getDate());
                }
            }
        };
        yearPicker.setOnValueChangedListener(onChange);
        monthPicker.setOnValueChangedListener(onChange);

        Button cancel = new Button(themed);
        cancel.setId(R.id.lk_w_picker_cancel);
        // Fixed text here; the library's builder can change it with setCancelText and
        // setSubmitText.
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
                dismiss();
            }
        });
        Button confirm = new Button(themed);
        confirm.setId(R.id.lk_w_picker_confirm);
        confirm.setText("确定");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectListener != null) {
                    selectListener.onTimeSelect(getDate(), v);
                }
                dismiss();
            }
        });

        LinearLayout buttons = new LinearLayout(themed);
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(confirm, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        LinearLayout wheels = new LinearLayout(themed);
        wheels.setGravity(Gravity.CENTER_HORIZONTAL);
        wheels.addView(yearPicker);
        wheels.addView(monthPicker);

        contentContainer = new LinearLayout(themed);
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        contentContainer.setBackgroundColor(Color.WHITE);
        contentContainer.addView(buttons);
        contentContainer.addView(wheels);
        rootView = new FrameLayout(themed);
        rootView.addView(contentContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        if (dialog != null) {
            dialog.setContentView(rootView);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public Dialog getDialog() {
        return dialog;
    }

    public ViewGroup getDialogContainerLayout() {
        return contentContainer;
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
            Window window = dialog.getWindow();
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else if (rootView.getParent() == null && context instanceof Activity) {
            ((ViewGroup) ((Activity) context).findViewById(android.R.id.content)).addView(rootView);
        }
    }

    private void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    private Date getDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
        return calendar.getTime();
    }
}
