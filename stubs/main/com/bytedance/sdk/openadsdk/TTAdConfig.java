// Stand-in for the Pangle CN (穿山甲) ad SDK: com.bytedance.sdk.openadsdk.TTAdConfig and its Builder.
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {

    TTAdConfig() {
    }

    public static class Builder {

        /**
         * Every setting is dropped in this stub; the Pangle SDK's config keeps them.
         */
        public Builder appId(String appId) {
            return this;
        }

        public Builder appName(String appName) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public Builder useMediation(boolean useMediation) {
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig();
        }
    }
}
