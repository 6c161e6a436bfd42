/*
 * Immutable result passed to every LinkingCallback method: a response code, a message and an
 * optional payload.
 */
package com.lk.common.model;

/**
 * response: 0 success, 1 cancel, 2 failure, 4 success without real name.
 */
public class LKResult {
    private int response;
    private String message;
    private Object object;

    public LKResult(int response, String message, Object object) {
        this.response = response;
        this.message = message;
        this.object = object;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public Object getObject() {
        return object;
    }

    /**
     * Codes other than 0, 1, 2 and 4 match none of the three checks. For response 3, isSuccess,
     * isCancel and isFailure all return false.
     */
    public boolean isSuccess() {
        return response == 0 || response == 4;
    }

    public boolean isCancel() {
        return response == 1;
    }

    public boolean isFailure() {
        return response == 2;
    }

    @Override
    public String toString() {
        return "LKResult{response=" + response + ", message=" + message + ", object=" + object + "}";
    }
}
