/*
 * Text span that forwards clicks to a supplied listener and paints its text in a given colour.
 */
package com.lk.sdk.ui;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class Clickable extends ClickableSpan implements View.OnClickListener {
    private View.OnClickListener mOnClickListener;
    private int mColorId;

    public Clickable(View.OnClickListener onClickListener, int colorId) {
        mOnClickListener = onClickListener;
        mColorId = colorId;
    }

    @Override
    public void onClick(View view) {
        if (null != mOnClickListener) {
            mOnClickListener.onClick(view);
        }
    }

    /**
     * mColorId goes straight to TextPaint.setColor, so it must be a colour value, not a resource
     * id. Because super is not called, the span sets no underline.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(mColorId);
    }
}
