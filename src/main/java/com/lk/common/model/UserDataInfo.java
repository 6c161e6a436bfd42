/*
 * Pairs a User with a separate top-level token String.
 */
package com.lk.common.model;

public class UserDataInfo {
    private User user;
    /**
     * Independent of user.getToken(); the two values may differ.
     */
    private String token;

    public User getUser() {
        return user;
    }

    public String getToken() {
        return token;
    }
}
