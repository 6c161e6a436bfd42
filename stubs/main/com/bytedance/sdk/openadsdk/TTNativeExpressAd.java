// Stand-in for the Pangle CN (穿山甲) ad SDK: com.bytedance.sdk.openadsdk.TTNativeExpressAd. Its view is a plain
// red placeholder; render reports success with it (a banner then counts as shown), showInteractionExpressAd shows
// an interstitial and dismisses it. Callbacks come on the main thread.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

public class TTNativeExpressAd {

    /** A landing-page ad, so the callers attach no download listener. */
    private static final int INTERACTION_TYPE_LANDING_PAGE = 3;

    private final FrameLayout view;
    private final AdSlot adSlot;
    private final boolean interaction;
    private ExpressAdInteractionListener listener;

    TTNativeExpressAd(Context context, AdSlot adSlot, boolean interaction) {
        this.adSlot = adSlot;
        this.interaction = interaction;
        view = new FrameLayout(context);
        view.setBackgroundColor(0xFFC62828);
        view.setMinimumHeight((int) (50 * context.getResources().getDisplayMetrics().density));
    }

    /**
     * Ignored in this stub; the Pangle SDK uses it as the banner's carousel interval.
     */
    public void setSlideIntervalTime(int intervalTime) {
    }

    public void render() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                // Render always succeeds here with the placeholder, unlike the Pangle SDK, whose
                // render can fail through onRenderFail.
                listener.onRenderSuccess(view, adSlot.expressWidth, adSlot.expressHeight);
                if (!interaction) {
                    listener.onAdShow(view, INTERACTION_TYPE_LANDING_PAGE);
                }
            }
        });
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public int getInteractionType() {
        return INTERACTION_TYPE_LANDING_PAGE;
    }

    /** Never called back: the stand-in's ads download nothing. */
    public void setDownloadListener(TTAppDownloadListener downloadListener) {
    }

    /**
     * The activity is ignored and nothing is put on screen in this stub; the callbacks alone stand
     * for the interstitial.
     */
    public void showInteractionExpressAd(Activity activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                listener.onAdShow(view, INTERACTION_TYPE_LANDING_PAGE);
                if (listener instanceof AdInteractionListener) {
                    ((AdInteractionListener) listener).onAdDismiss();
                }
            }
        });
    }

    public interface ExpressAdInteractionListener {

        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public interface AdInteractionListener extends ExpressAdInteractionListener {

        void onAdDismiss();
    }
}
