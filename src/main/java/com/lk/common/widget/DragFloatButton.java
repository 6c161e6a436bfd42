/*
 * Keeps one inflated view and moves it with setX/setY inside whatever parent show() attached it
 * to. The vertical place is held in mYPercent, which both updatePosition and moveTo write, so it
 * survives destory() and a later show(). The horizontal place is not kept: show() always starts at
 * the left edge. onTouch tells a drag from a tap by the system touch slop, then either calls
 * moveTo while dragging or calls performClick on release. parentHeight and buttonHeight give sizes
 * that still work before layout has run.
 */
package com.lk.common.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.linking.android.sdk.R;
import com.lk.sdk.ut.LinkingPreferencesUtil;

/**
 * The user-centre button that floats over the game after login. It is added to the activity's
 * content FrameLayout by show() and removed by destory(). A drag moves it; a tap without a drag
 * runs the click listener. The red dot marks an unread customer-service reply.
 */
public class DragFloatButton implements View.OnTouchListener {

    private Activity mActivity;
    private View mRoot;
    private View mDot;
    private int mTouchSlop;
    /**
     * Raw screen coordinates of ACTION_DOWN. Raw values are used because the view itself moves
     * during the gesture, which would shift view-relative coordinates.
     */
    private float mDownX;
    private float mDownY;
    /**
     * Position of the view at ACTION_DOWN; the drag adds the finger's offset to it.
     */
    private float mStartX;
    private float mStartY;
    /**
     * Set once the finger passes mTouchSlop; it decides whether ACTION_UP counts as a click.
     */
    private boolean mDragging;
    // Top of the button as a percentage (0..100) of the height it can move in.
    private int mYPercent = 30;

    public DragFloatButton(Activity activity, View.OnClickListener listener) {
        mActivity = activity;
        // Inflated without a root, so show() supplies the WRAP_CONTENT layout params.
        mRoot = LayoutInflater.from(activity).inflate(R.layout.lk_widget_drag_float_button, null);
        mDot = mRoot.findViewById(R.id.lk_w_float_red_dot);
        mTouchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        mRoot.setOnClickListener(listener);
        mRoot.setOnTouchListener(this);
        // The stored flag gives the dot its state until the next check_token or MQTT message.
        setDotShow(LinkingPreferencesUtil.single().isHasInfo());
    }

    public void show() {
        // Already attached: a second show() adds nothing and keeps the current position.
        if (mRoot.getParent() != null) {
            return;
        }
        ViewGroup parent = mActivity.findViewById(android.R.id.content);
        if (parent == null) {
            parent = (ViewGroup) mActivity.getWindow().getDecorView();
        }
        parent.addView(mRoot, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mRoot.setX(0);
        updatePosition(mYPercent);
    }

    public void destory() {
        ViewGroup parent = (ViewGroup) mRoot.getParent();
        if (parent != null) {
            parent.removeView(mRoot);
        }
    }

    public void setDotShow(boolean show) {
        mDot.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Moves the button vertically. yRelative is a percentage (0 = top, 100 = bottom) of the height
     * the button can move in; values outside 0..100 are clamped.
     */
    public void updatePosition(int yRelative) {
        mYPercent = Math.max(0, Math.min(100, yRelative));
        // range is the free height. With a parent of 1000 px and a button of 100 px, 30 gives 900
        // * 30 / 100 = 270. A button at least as tall as its parent gives range <= 0 and sits at
        // the top.
        int range = parentHeight() - buttonHeight();
        mRoot.setY(range > 0 ? range * mYPercent / 100f : 0);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getRawX();
                mDownY = event.getRawY();
                mStartX = v.getX();
                mStartY = v.getY();
                mDragging = false;
                v.setPressed(true);
                // Consuming DOWN is needed to receive MOVE and UP. Because the touch is consumed,
                // the view's own click handling never runs, hence performClick on UP.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - mDownX;
                float dy = event.getRawY() - mDownY;
                // With a slop of 8 px, a move of (5, 5) measures 7.07 and stays a tap, while (6,
                // 6) measures 8.49 and starts a drag. Once set, mDragging stays true until the
                // next DOWN.
                if (!mDragging && Math.hypot(dx, dy) > mTouchSlop) {
                    mDragging = true;
                    v.setPressed(false);
                }
                if (mDragging) {
                    moveTo(mStartX + dx, mStartY + dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
                v.setPressed(false);
                if (!mDragging) {
                    v.performClick();
                }
                return true;
            // A cancelled gesture neither clicks nor moves further; the button stays where the
            // last MOVE left it.
            case MotionEvent.ACTION_CANCEL:
                v.setPressed(false);
                return true;
            default:
                return false;
        }
    }

    /**
     * Keeps the button inside its parent and remembers the new height as a percentage, so a later
     * show() puts it back where it was dragged.
     */
    private void moveTo(float x, float y) {
        View parent = (View) mRoot.getParent();
        // Before the parent has a width, the position is not clamped.
        if (parent != null && parent.getWidth() > 0) {
            x = Math.max(0, Math.min(x, parent.getWidth() - mRoot.getWidth()));
            y = Math.max(0, Math.min(y, parent.getHeight() - mRoot.getHeight()));
        }
        mRoot.setX(x);
        mRoot.setY(y);
        int range = parentHeight() - buttonHeight();
        if (range > 0) {
            // Turns y back into a percentage for show(); for example, y 450 in a range of 900
            // gives 50.
            mYPercent = Math.round(y * 100 / range);
        }
    }

    private int parentHeight() {
        View parent = (View) mRoot.getParent();
        if (parent != null && parent.getHeight() > 0) {
            return parent.getHeight();
        }
        // Before layout, the screen height stands in for the parent height.
        return mActivity.getResources().getDisplayMetrics().heightPixels;
    }

    private int buttonHeight() {
        if (mRoot.getHeight() == 0) {
            // A view not yet laid out reports 0, so measuring with UNSPECIFIED yields its
            // wrap-content height.
            mRoot.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            return mRoot.getMeasuredHeight();
        }
        return mRoot.getHeight();
    }
}
