/*
 * Receives the result of each SDK operation: every method gets an LKResult, plus a User, Billing,
 * list or raw data where the operation yields one. Implementers must supply the eight abstract
 * methods, while the four default methods do nothing, so they are overridden only when needed.
 */
package com.lk.common.callback;

import com.lk.common.model.Billing;
import com.lk.common.model.LKResult;
import com.lk.common.model.User;

import java.util.List;

public interface LinkingCallback {

    void onInitFinished(LKResult result);

    void onLoginFinished(LKResult result, User user);

    void onShareFinished(LKResult result);

    void onPayFinished(LKResult result, Billing billing);

    void onLogoutFinished(LKResult result, Object data);

    void onRewardVideoPlayFinished(LKResult result);

    void onInterstitialPlayFinished(LKResult result);

    void onFullScreenVideoFinished(LKResult result);

    default void onQueryingFinished(LKResult result, List<Billing> billings) {
    }

    default void onRewardedVideoAdLoad(LKResult result) {
    }

    default void onSubscribeQueryFinished(LKResult result, String data) {
    }

    default void onDebugFinished(LKResult result, Object data) {
    }
}
