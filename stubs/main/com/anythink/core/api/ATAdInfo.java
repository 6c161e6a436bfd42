// Stand-in for the TopOn (AnyThink) ad SDK: com.anythink.core.api.ATAdInfo (info on the shown ad).
package com.anythink.core.api;

public class ATAdInfo {

    private final int networkFirmId;

    public ATAdInfo(int networkFirmId) {
        this.networkFirmId = networkFirmId;
    }

    public int getNetworkFirmId() {
        return networkFirmId;
    }
}
