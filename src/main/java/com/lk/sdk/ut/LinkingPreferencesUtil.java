/*
 * Process-wide singleton, created lazily with double-checked locking. Config loading pushes parsed
 * beans in through the setters, and the rest of the SDK reads through the accessors. Each accessor
 * reads the volatile settingInfo again, so a later setSettingInfo reaches every caller at once.
 * Each accessor also does its own null check, so callers only have to handle the null or false
 * answer, never a missing config object.
 */
package com.lk.sdk.ut;

import com.lk.common.model.FloatAdSettingInfo;
import com.lk.common.model.SettingInfo;

/**
 * Holds the game settings parsed from the config JSON and answers the SDK's questions from them.
 * Before a config is loaded (or when a node is missing) the answers are null, false or, for the
 * never-checked sdk and WeChat nodes, an empty bean whose ids are null.
 */
public class LinkingPreferencesUtil {
    /**
     * volatile makes the double-checked locking below work: no thread can see an instance that is
     * only partly built.
     */
    private static volatile LinkingPreferencesUtil mInstance;

    /** LKConfig.xml sdk test="1". */
    public boolean isTest;
    /**
     * Replaced as a whole by setSettingInfo; this class never changes its fields.
     */
    private volatile SettingInfo settingInfo;
    private volatile FloatAdSettingInfo floatAdSettingInfo;
    /** Unread customer-service reply (question_red_dot). */
    private volatile boolean hasInfo;

    public static LinkingPreferencesUtil single() {
        // The first check avoids the lock once the instance exists; the second, inside the lock,
        // stops two threads that both saw null from each creating one.
        if (mInstance == null) {
            synchronized (LinkingPreferencesUtil.class) {
                if (mInstance == null) {
                    mInstance = new LinkingPreferencesUtil();
                }
            }
        }
        return mInstance;
    }

    public SettingInfo getSettingInfo() {
        return settingInfo;
    }

    public void setSettingInfo(SettingInfo settingInfo) {
        this.settingInfo = settingInfo;
    }

    public void setFloatAdSettingInfo(FloatAdSettingInfo floatAdSettingInfo) {
        this.floatAdSettingInfo = floatAdSettingInfo;
    }

    public boolean isHasInfo() {
        return hasInfo;
    }

    public void setHasInfo(boolean hasInfo) {
        this.hasInfo = hasInfo;
    }

    /** API base without a trailing slash. */
    public String getUrlStart() {
        // Null until a SettingInfo has been set.
        return settingInfo == null ? null : settingInfo.getUrlStart();
    }

    public String getUrlSpot() {
        return settingInfo == null ? null : settingInfo.getUrlSpot();
    }

    public String getSpotSLS() {
        return settingInfo == null ? null : settingInfo.getSpotSLS();
    }

    public boolean spotSLSEnable() {
        // False both when no settings are loaded and when the flag is off; callers cannot tell
        // these apart here.
        return settingInfo != null && settingInfo.isSpotSLSEnable();
    }

    /** Contains "LK" and/or "AF". */
    public String spotType() {
        return settingInfo == null ? null : settingInfo.getSpotType();
    }

    /** Comma-separated pay types, e.g. "alipay,wechat". */
    public String payType() {
        return settingInfo == null ? null : settingInfo.getPayType();
    }

    public boolean isWsy() {
        return settingInfo != null && settingInfo.isWsy();
    }

    public boolean isMode_debug() {
        return settingInfo != null && settingInfo.isMode_debug();
    }

    public boolean isReal_name_switch() {
        return settingInfo != null && settingInfo.isReal_name_switch();
    }

    public SettingInfo.AuthConfigBean getAuth_config() {
        return settingInfo == null ? null : settingInfo.getAuth_config();
    }

    public SettingInfo.SdkConfigBean getSdk_config() {
        SettingInfo.SdkConfigBean bean = settingInfo == null ? null : settingInfo.getSdk_config();
        // When the node is missing, a new empty bean is made on every call and never stored, so
        // changes made to it are lost.
        return bean == null ? new SettingInfo.SdkConfigBean() : bean;
    }

    public SettingInfo.WxConfigBean getWxConfigBean() {
        SettingInfo.WxConfigBean bean = settingInfo == null ? null : settingInfo.getWx_config();
        // Same fallback as getSdk_config: a new, unstored WxConfigBean each time.
        return bean == null ? new SettingInfo.WxConfigBean() : bean;
    }

    /**
     * From here on, missing nodes give null, unlike the sdk and WeChat nodes, so callers must
     * check.
     */
    public SettingInfo.PointConfigBean getPoint_config() {
        return settingInfo == null ? null : settingInfo.getPoint_config();
    }

    public SettingInfo.ShareInfoBean getShare_info() {
        return settingInfo == null ? null : settingInfo.getShare_info();
    }

    public SettingInfo.AdConfigAndroidBean getAd_config_android() {
        return settingInfo == null ? null : settingInfo.getAd_config_android();
    }

    public SettingInfo.UpdateGame getUpdateGame() {
        return settingInfo == null ? null : settingInfo.getUpdateGame();
    }
}
