/*
 * saveUser serializes the user with Gson and overwrites the whole file each time. It is
 * synchronized so that two saves never interleave their writes.
 */
package com.lk.sdk.manager;

import android.content.Context;

import com.google.gson.Gson;
import com.lk.common.model.User;
import com.lk.sdk.ut.LogUtil;
import com.lk.sdk.ut.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Keeps a copy of the last saved user as JSON in the file lk_user_info in the app's files
 * directory. Without an application context nothing is written.
 */
public class FileUserInfoManager {
    private static final String FILE_NAME = "lk_user_info";
    private static final FileUserInfoManager mInstance = new FileUserInfoManager();

    public static FileUserInfoManager getInstance() {
        return mInstance;
    }

    public synchronized void saveUser(User user) {
        Context context = Utils.getContext();
        // A null user is ignored the same way as a missing context.
        if (context == null || user == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), FILE_NAME))) {
            out.write(new Gson().toJson(user).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            LogUtil.e("FileUserInfoManager", "saveUser " + e);
        }
    }
}
