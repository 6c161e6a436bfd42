/*
 * Reads the game channel from ConfigManager and keeps it in a static field. An empty answer is not
 * stored, so each call asks again until a channel appears. The context argument is never used.
 */
package com.lk.sdk.ut;

import android.content.Context;

import com.lk.sdk.manager.ConfigManager;

public class ChannelUtil {
    private static String mChannel;

    /**
     * The channel of LKConfig.xml (game channel="..."). Never null: "" when none is configured.
     * A found value is kept for later calls.
     */
    public static String getChannel(Context context) {
        if (StringUtils.isNoEmpty(mChannel)) {
            return mChannel;
        }
        String channel = ConfigManager.getInstance().getGameChannel();
        if (StringUtils.isEmpty(channel)) {
            return "";
        }
        mChannel = channel;
        return mChannel;
    }
}
