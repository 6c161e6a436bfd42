// Stand-in for the GDT (Tencent 优量汇) ad SDK: com.qq.e.comm.util.AdError.
package com.qq.e.comm.util;

public class AdError {

    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public String getErrorMsg() {
        // The code is prefixed in this stub; the GDT SDK's getErrorMsg gives the message alone.
        return errorCode + " " + errorMsg;
    }
}
