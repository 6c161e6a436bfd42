/*
 * Builds a bottom-anchored dialog whose rows are created from a stored item list each time show()
 * runs. builder() inflates the layout and creates the Dialog, so it must come before
 * setCancelable, setCanceledOnTouchOutside and show, which all use mDialog or mContent. Items
 * added after a show() stay in mSheetItems and appear on the next show().
 */
package com.lk.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.linking.android.sdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet of text items with a cancel entry. Built with builder(), then addSheetItem()
 * calls, then show(). A tap on an item dismisses the sheet and runs the item's listener with the
 * item's index (0 for the first item added).
 */
public class ActionSheetDialog {

    private Context mContext;
    private Dialog mDialog;
    private LinearLayout mContent;
    /**
     * Kept across show() calls; nothing removes items, so a reused sheet keeps every item ever
     * added.
     */
    private List<SheetItem> mSheetItems = new ArrayList<>();

    public ActionSheetDialog(Context context) {
        mContext = context;
    }

    public ActionSheetDialog builder() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.lk_widget_action_sheet, null);
        mContent = view.findViewById(R.id.lk_w_sheet_content);
        // The cancel row only dismisses the sheet; no item listener runs.
        view.findViewById(R.id.lk_w_sheet_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog = new Dialog(mContext, R.style.lk_dialog_style);
        mDialog.setContentView(view);
        Window window = mDialog.getWindow();
        if (window != null) {
            // Transparent window background, so only the inflated layout's own drawables show.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Together with x and y at 0 and a MATCH_PARENT width, this pins the sheet to the
            // bottom edge across the full width.
            window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
            WindowManager.LayoutParams params = window.getAttributes();
            params.x = 0;
            params.y = 0;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        mDialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        mDialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog addSheetItem(String text, SheetItemColor color, OnSheetItemClickListener listener) {
        mSheetItems.add(new SheetItem(text, color, listener));
        return this;
    }

    public void show() {
        // Clearing first lets show() run again without duplicating rows.
        mContent.removeAllViews();
        float density = mContext.getResources().getDisplayMetrics().density;
        for (int i = 0; i < mSheetItems.size(); i++) {
            // Captured on each iteration so every row reports its own position, not the final loop
            // value.
            final int index = i;
            final SheetItem item = mSheetItems.get(i);
            TextView textView = new TextView(mContext);
            textView.setText(item.text);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            textView.setGravity(Gravity.CENTER);
            // A null color falls back to Blue, and its string goes through Color.parseColor.
            textView.setTextColor(Color.parseColor((item.color == null ? SheetItemColor.Blue : item.color).getName()));
            textView.setBackgroundResource(R.drawable.lk_bg_w_sheet_item);
            // Row height of 48dp in pixels: at density 2.0 this is 96 px, and the cast truncates
            // any fraction.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density));
            // A 1dp gap above every row except the first, which is 2 px at density 2.0.
            params.topMargin = i == 0 ? 0 : (int) density;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses before the listener runs; with a null listener, the row just
                    // closes the sheet.
                    mDialog.dismiss();
                    if (item.listener != null) {
                        item.listener.onClick(index);
                    }
                }
            });
            mContent.addView(textView, params);
        }
        mDialog.show();
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    /**
     * Each constant holds a color string for Color.parseColor, so a new constant needs a string
     * parseColor accepts or it throws IllegalArgumentException.
     */
    public enum SheetItemColor {
        Blue("#037BFF");

        private String name;

        SheetItemColor(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Plain holder for one row's text, color and listener, read only by show().
     */
    private static class SheetItem {
        String text;
        SheetItemColor color;
        OnSheetItemClickListener listener;

        SheetItem(String text, SheetItemColor color, OnSheetItemClickListener listener) {
            this.text = text;
            this.color = color;
            this.listener = listener;
        }
    }
}
