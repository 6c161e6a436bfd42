/*
 * Each debug or info line goes to logcat through LogUtil and is also appended, with a timestamp,
 * to a log file. write is synchronized on the class, so lines from different threads do not
 * interleave and the shared logWriter is opened by only one thread.
 */
package com.lk.sdk.ut;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Account/request log: logcat plus the file passport.log in the app's files directory. Like
 * LogUtil it is silent once LogUtil.isLogOpen is false. logWriter is opened on first use and
 * again after it was closed.
 */
public class PassportLog {
    /**
     * Public and static, so other code can close or replace it; write reopens it in append mode
     * whenever it is null.
     */
    public static Writer logWriter;

    public static void debug(String tag, String msg) {
        LogUtil.d(tag, msg);
        write("D", tag, msg);
    }

    public static void info(String tag, String msg) {
        LogUtil.i(tag, msg);
        write("I", tag, msg);
    }

    private static synchronized void write(String level, String tag, String msg) {
        if (!LogUtil.isLogOpen) {
            return;
        }
        Context context = Utils.getContext();
        if (context == null) {
            return;
        }
        try {
            if (logWriter == null) {
                // Append mode keeps earlier lines across reopenings and app launches.
                logWriter = new FileWriter(new File(context.getFilesDir(), "passport.log"), true);
            }
            // Each line is the time to the millisecond, then level/tag: message.
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            logWriter.write(time + " " + level + "/" + tag + ": " + msg + "\n");
            // Flushed after every line, so the file is up to date even if the process dies right
            // after, as it does after a CrashHandler report.
            logWriter.flush();
        } catch (Exception e) {
            // A closed or broken writer is dropped and opened again on the next line.
            logWriter = null;
        }
    }
}
