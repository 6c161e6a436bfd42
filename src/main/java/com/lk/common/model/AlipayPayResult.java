/*
 * Copies two entries out of the raw result map at construction; the map itself is not kept, and
 * neither is memo.
 */
package com.lk.common.model;

import java.util.Map;

/**
 * Wraps the map PayTask.payV2 returns (keys resultStatus, result, memo).
 */
public class AlipayPayResult {
    private String resultStatus;
    private String result;

    public AlipayPayResult(Map<String, String> rawResult) {
        // Map.get gives null for an absent key, so either getter may return null.
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
