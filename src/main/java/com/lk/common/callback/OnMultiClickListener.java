/*
 * Click listener that throttles taps; subclasses put their handling in onMultiClick and leave
 * onClick alone.
 */
package com.lk.common.callback;

import android.view.View;

/**
 * Drops a click that follows the last accepted one within the interval (ms).
 */
public abstract class OnMultiClickListener implements View.OnClickListener {
    private final int interval;
    /**
     * Starts at 0, so a first click passes for any realistic interval.
     */
    private long lastClickTime;

    public OnMultiClickListener() {
        this(1000);
    }

    public OnMultiClickListener(int interval) {
        this.interval = interval;
    }

    public abstract void onMultiClick(View v);

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        // Dropped clicks leave lastClickTime alone, so the window runs from the last accepted
        // click: with 1000 ms, taps at 5000, 5600 and 6000 run, skip, run.
        if (now - lastClickTime >= interval) {
            lastClickTime = now;
            onMultiClick(v);
        }
    }
}
