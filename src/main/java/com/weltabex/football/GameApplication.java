/*
 * Registers the process's Application object with the LinkingSDK singleton at process start,
 * before any activity's onCreate runs.
 */
package com.weltabex.football;

import android.app.Application;

import com.lk.sdk.LinkingSDK;

/**
 * The game's Application: hands itself to the SDK before any activity starts, since
 * MainActivity reads getSdkApplication() in onCreate and init and login refuse without it.
 */
public class GameApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        LinkingSDK.getInstance().initApplication(this);
    }
}
