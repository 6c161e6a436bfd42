/*
 * Server configuration tree held as nested static classes: top-level URLs, type strings and on/off
 * flags, plus the sub-objects auth_config, sdk_config, wx_config, point_config, share_info,
 * ad_config_android, updateGame and mqtt. Nothing here assigns a field, so values arrive only by
 * reflection. An absent boolean reads false, and an absent string, list or nested object reads
 * null. Callers walking a path such as getAd_config_android().getTiktok().getRewardvideo() must
 * check each step, because any level may be missing. Getters return the stored references
 * directly, so a change made to a returned list is seen by later callers.
 */
package com.lk.common.model;

import java.util.List;

public class SettingInfo {
    /**
     * urlStart and urlSpot are kept as raw strings; nothing here checks that they are well-formed
     * URLs.
     */
    private String urlStart;
    private String urlSpot;
    private String spotSLS;
    /**
     * Stored apart from spotSLS and not tied to it, so either may be set without the other.
     */
    private boolean spotSLSEnable;
    /**
     * spotType and payType stay plain strings; nothing here checks them against the VideoType or
     * BillType enums.
     */
    private String spotType;
    private String payType;
    /**
     * These four flags share the boolean default: a missing key leaves each one false unless the
     * data sets it true.
     */
    private boolean wsy;
    private boolean mode_debug;
    private boolean real_name_switch;
    private boolean pay_limit;
    /**
     * Each nested object below is null when its key is absent, not an empty instance.
     */
    private AuthConfigBean auth_config;
    private SdkConfigBean sdk_config;
    private WxConfigBean wx_config;
    private PointConfigBean point_config;
    private ShareInfoBean share_info;
    private AdConfigAndroidBean ad_config_android;
    private UpdateGame updateGame;
    private Mqtt mqtt;

    public String getUrlStart() {
        return urlStart;
    }

    public String getUrlSpot() {
        return urlSpot;
    }

    public String getSpotSLS() {
        return spotSLS;
    }

    public boolean isSpotSLSEnable() {
        return spotSLSEnable;
    }

    public String getSpotType() {
        return spotType;
    }

    public String getPayType() {
        return payType;
    }

    public boolean isWsy() {
        return wsy;
    }

    public boolean isMode_debug() {
        return mode_debug;
    }

    public boolean isReal_name_switch() {
        return real_name_switch;
    }

    public boolean isPay_limit() {
        return pay_limit;
    }

    public AuthConfigBean getAuth_config() {
        return auth_config;
    }

    public SdkConfigBean getSdk_config() {
        return sdk_config;
    }

    public WxConfigBean getWx_config() {
        return wx_config;
    }

    public PointConfigBean getPoint_config() {
        return point_config;
    }

    public ShareInfoBean getShare_info() {
        return share_info;
    }

    public AdConfigAndroidBean getAd_config_android() {
        return ad_config_android;
    }

    public UpdateGame getUpdateGame() {
        return updateGame;
    }

    public Mqtt getMqtt() {
        return mqtt;
    }

    /**
     * Update details: apkVer is a String, so comparing it with an installed version needs parsing
     * by the caller, and cancelFlag reads false when absent.
     */
    public static class UpdateGame {
        private String apkUrl;
        private String updateMsg;
        private boolean cancelFlag;
        private String apkVer;

        public String getApkUrl() {
            return apkUrl;
        }

        public String getUpdateMsg() {
            return updateMsg;
        }

        public boolean isCancelFlag() {
            return cancelFlag;
        }

        public String getApkVer() {
            return apkVer;
        }
    }

    /**
     * Connection settings held as strings, plus the single mqtt_check flag; server_uri is not
     * parsed or checked here.
     */
    public static class Mqtt {
        private String server_uri;
        private String group;
        private String topic_subscribe;
        private String topic_push;
        private String accessKey;
        private String instance_id;
        private boolean mqtt_check;

        public String getServer_uri() {
            return server_uri;
        }

        public String getGroup() {
            return group;
        }

        public String getTopic_subscribe() {
            return topic_subscribe;
        }

        public String getTopic_push() {
            return topic_push;
        }

        public String getAccessKey() {
            return accessKey;
        }

        public String getInstance_id() {
            return instance_id;
        }

        public boolean isMqtt_check() {
            return mqtt_check;
        }
    }

    /**
     * All ten values are Strings, including check_time, which stays unparsed text here.
     */
    public static class AuthConfigBean {
        private String auth_type;
        private String auth_link;
        private String auth_guest_uri;
        private String auth_fb_uri;
        private String auth_gg_uri;
        private String auth_third_type;
        private String licenseagreement;
        private String privacypolicy;
        private String check_token_url;
        private String check_time;

        public String getAuth_type() {
            return auth_type;
        }

        public String getAuth_link() {
            return auth_link;
        }

        public String getAuth_guest_uri() {
            return auth_guest_uri;
        }

        public String getAuth_fb_uri() {
            return auth_fb_uri;
        }

        public String getAuth_gg_uri() {
            return auth_gg_uri;
        }

        public String getAuth_third_type() {
            return auth_third_type;
        }

        public String getLicenseagreement() {
            return licenseagreement;
        }

        public String getPrivacypolicy() {
            return privacypolicy;
        }

        public String getCheck_token_url() {
            return check_token_url;
        }

        public String getCheck_time() {
            return check_time;
        }
    }

    /**
     * Holds a single app_id_android string; WxConfigBean declares a field of the same name, but
     * the two classes keep separate values.
     */
    public static class SdkConfigBean {
        private String app_id_android;

        public String getApp_id_android() {
            return app_id_android;
        }
    }

    public static class WxConfigBean {
        private String app_id_android;

        public String getApp_id_android() {
            return app_id_android;
        }
    }

    /**
     * Two sub-beans, lk and af, each null when absent.
     */
    public static class PointConfigBean {
        private LkBean lk;
        private AfBean af;

        public LkBean getLk() {
            return lk;
        }

        public AfBean getAf() {
            return af;
        }

        /**
         * Holds ak and log_base_uri as plain, unvalidated strings.
         */
        public static class LkBean {
            private String ak;
            private String log_base_uri;

            public String getAk() {
                return ak;
            }

            public String getLog_base_uri() {
                return log_base_uri;
            }
        }

        public static class AfBean {
            private String appsflyer_key_android;

            public String getAppsflyer_key_android() {
                return appsflyer_key_android;
            }
        }
    }

    /**
     * switchX, title and content_url; switchX reads false when absent.
     */
    public static class ShareInfoBean {
        private boolean switchX;
        private String title;
        private String content_url;

        public boolean isSwitchX() {
            return switchX;
        }

        public String getTitle() {
            return title;
        }

        public String getContent_url() {
            return content_url;
        }
    }

    /**
     * One sub-bean per video source, matching the VideoType names other than none; any of them may
     * be null, so code using one must not assume the others exist.
     */
    public static class AdConfigAndroidBean {
        private TiktokBean tiktok;
        private GDTBean gdt;
        private TopOn topOn;

        public TiktokBean getTiktok() {
            return tiktok;
        }

        public GDTBean getGdt() {
            return gdt;
        }

        public TopOn getTopOn() {
            return topOn;
        }

        /**
         * Unlike GDTBean and TopOn, its lists hold objects with an id rather than bare strings.
         * Each list may be null or empty, so check it before taking element 0.
         */
        public static class TiktokBean {
            private String appid;
            private String appname;
            /**
             * needpreloading reads false when absent.
             */
            private boolean needpreloading;
            private List<RewardvideoBean> rewardvideo;
            private List<FullscreenBean> fullscreen;
            private List<InterstitialBean> interstitial;
            private List<BannerBean> banner;

            public String getAppid() {
                return appid;
            }

            public String getAppname() {
                return appname;
            }

            public boolean isNeedpreloading() {
                return needpreloading;
            }

            public List<RewardvideoBean> getRewardvideo() {
                return rewardvideo;
            }

            public List<FullscreenBean> getFullscreen() {
                return fullscreen;
            }

            public List<InterstitialBean> getInterstitial() {
                return interstitial;
            }

            public List<BannerBean> getBanner() {
                return banner;
            }

            /**
             * Adds a reward name and an int rewardAmount to the id; rewardAmount is 0 when unset.
             */
            public static class RewardvideoBean {
                private String id;
                private String rewardName;
                private int rewardAmount;

                public String getId() {
                    return id;
                }

                public String getRewardName() {
                    return rewardName;
                }

                public int getRewardAmount() {
                    return rewardAmount;
                }
            }

            /**
             * FullscreenBean, InterstitialBean and BannerBean each carry only an id string; they
             * stay separate types so that each list is typed on its own.
             */
            public static class FullscreenBean {
                private String id;

                public String getId() {
                    return id;
                }
            }

            public static class InterstitialBean {
                private String id;

                public String getId() {
                    return id;
                }
            }

            public static class BannerBean {
                private String id;

                public String getId() {
                    return id;
                }
            }
        }

        /**
         * Same four list kinds as TiktokBean, but each entry is a bare String, and appid is the
         * only other field.
         */
        public static class GDTBean {
            private String appid;
            private List<String> rewardvideo;
            private List<String> interstitial;
            private List<String> fullscreen;
            private List<String> banner;

            public String getAppid() {
                return appid;
            }

            public List<String> getRewardvideo() {
                return rewardvideo;
            }

            public List<String> getInterstitial() {
                return interstitial;
            }

            public List<String> getFullscreen() {
                return fullscreen;
            }

            public List<String> getBanner() {
                return banner;
            }
        }

        /**
         * Has no fullscreen list, unlike the other two; test reads false when absent, and appId
         * and appKey are plain strings.
         */
        public static class TopOn {
            private boolean test;
            private String appId;
            private String appKey;
            private List<String> rewardvideo;
            private List<String> interstitial;
            private List<String> banner;

            public boolean isTest() {
                return test;
            }

            public String getAppId() {
                return appId;
            }

            public String getAppKey() {
                return appKey;
            }

            public List<String> getRewardvideo() {
                return rewardvideo;
            }

            public List<String> getInterstitial() {
                return interstitial;
            }

            public List<String> getBanner() {
                return banner;
            }
        }
    }
}
