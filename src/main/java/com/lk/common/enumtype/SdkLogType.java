/*
 * Log event names; constants are lowercase, so name() yields them as written.
 */
package com.lk.common.enumtype;

public enum SdkLogType {
    gameActivation, videoPull, videoFail, videoFinish, videoLookFail, videoShow, videoClick, videoCancel
}
