/*
 * Keeps one process-wide login type string behind a lazily created shared instance. Callers store
 * one of the four type constants and read it back later.
 */
package com.lk.sdk.manager;

public class LoginManager {
    /**
     * Null until the first getInstance call.
     */
    static LoginManager loginManager;

    private String loginType;
    
    public final static String PhoneType = "Phone";
    public final static String WeChatType = "WeChat";
    public final static String GuestType = "Guest";
    public final static String TokenType = "Token";
    
    public static LoginManager getInstance(){
        if (loginManager == null){
            loginManager = new LoginManager();
        }
        return loginManager;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getLoginType() {
        return loginType;
    }
}
