/*
 * Holds one ImageView for the object's whole lifetime. show() attaches it once, and destory()
 * detaches it without dropping it, so the same instance can be shown again with a fresh image
 * load.
 */
package com.lk.common.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.linking.android.sdk.R;

/**
 * A float-ad image over the game. show() adds it to the activity's content FrameLayout at
 * position {x, y} (pixels from the top-left) and loads the image from its URL; destory() removes
 * it.
 */
public class GameFloatButton {

    private Activity mActivity;
    private String mImageUrl;
    private int[] mPosition;
    private ImageView mImageView;

    public GameFloatButton(Activity activity, String imageUrl, int[] position, View.OnClickListener listener) {
        mActivity = activity;
        mImageUrl = imageUrl;
        mPosition = position;
        mImageView = (ImageView) LayoutInflater.from(activity).inflate(R.layout.lk_widget_game_float_button, null);
        mImageView.setOnClickListener(listener);
    }

    public void show() {
        // Already attached: there is no second add and no second image load.
        if (mImageView.getParent() != null) {
            return;
        }
        ViewGroup parent = mActivity.findViewById(android.R.id.content);
        if (parent == null) {
            parent = (ViewGroup) mActivity.getWindow().getDecorView();
        }
        parent.addView(mImageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // A null or short position leaves the view at the FrameLayout's top-left.
        if (mPosition != null && mPosition.length >= 2) {
            mImageView.setX(mPosition[0]);
            mImageView.setY(mPosition[1]);
        }
        // Glide shows the placeholder until the URL loads, and ties the request to the activity's
        // lifecycle.
        Glide.with(mActivity).load(mImageUrl).placeholder(R.drawable.lk_ic_w_float_ad_placeholder)
                .into(mImageView);
    }

    public void destory() {
        ViewGroup parent = (ViewGroup) mImageView.getParent();
        if (parent != null) {
            parent.removeView(mImageView);
        }
    }
}
