/*
 * Minimal response holder with only a success flag and a code.
 */
package com.lk.common.model;

public class BaseInfo {
    private boolean success;
    private String code;

    public boolean isSuccess() {
        return success;
    }

    public String getCode() {
        return code;
    }
}
