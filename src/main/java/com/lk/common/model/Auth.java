/*
 * Login request holder: credentials, a third-party id and token, an AuthType and two flags, all
 * set through the constructor. Only callback and authType can change afterwards, through setters
 * that return this so calls can be chained.
 */
package com.lk.common.model;

import com.lk.common.enumtype.AuthType;

public class Auth {
    /**
     * Mutable flag, switchable later through setCallback without rebuilding the object.
     */
    private boolean callback;
    private boolean linkAction;
    private String username;
    private String password;
    private String thirdUserId;
    private String thirdAccessToken;
    /**
     * Null is accepted; neither the constructor nor setAuthType checks it.
     */
    private AuthType authType;

    public Auth(boolean callback, boolean linkAction, String username, String password, String thirdUserId,
                String thirdAccessToken, AuthType authType) {
        this.callback = callback;
        this.linkAction = linkAction;
        this.username = username;
        this.password = password;
        this.thirdUserId = thirdUserId;
        this.thirdAccessToken = thirdAccessToken;
        this.authType = authType;
    }

    public boolean isCallback() {
        return callback;
    }

    public Auth setCallback(boolean callback) {
        this.callback = callback;
        return this;
    }

    public boolean isLinkAction() {
        return linkAction;
    }

    public String getUsername() {
        return username;
    }

    public String getThirdUserId() {
        return thirdUserId;
    }

    public String getThirdAccessToken() {
        return thirdAccessToken;
    }

    public AuthType getAuthType() {
        return authType;
    }

    public Auth setAuthType(AuthType authType) {
        this.authType = authType;
        return this;
    }
}
