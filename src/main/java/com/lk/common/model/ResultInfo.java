/*
 * Response holder whose data payload is a plain String, not a nested object.
 */
package com.lk.common.model;

public class ResultInfo {
    private boolean success;
    private String desc;
    private String data;

    public boolean isSuccess() {
        return success;
    }

    public String getDesc() {
        return desc;
    }

    public String getData() {
        return data;
    }
}
