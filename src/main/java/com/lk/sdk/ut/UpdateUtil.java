/*
 * One download-and-install flow per instance. showChoiceDownLoadDialog sets isLoading and starts a
 * worker thread. download streams the APK to a fixed file and posts each percent change through
 * progress. The worker then posts the final status and, on the main thread, install opens the
 * package installer with a FileProvider URI or a file URI.
 */
package com.lk.sdk.ut;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.lk.common.callback.ProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the update APK on a background thread and hands it to the system installer.
 * Progress goes to the listener on the main thread: status 1 with 0..100 while loading, -1 when
 * done, -2 on failure. The listener is looked up at each event, so it may be set after the
 * download started.
 */
public class UpdateUtil {
    private static final String TAG = "UpdateUtil";
    /** FileProvider authority suffix; the manifest declares "<package>.lk.fileprovider". */
    public static final String AUTHORITY_SUFFIX = ".lk.fileprovider";
    private final Activity mActivity;
    /**
     * All listener calls and the install are posted here, so they run on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ProgressListener mProgressListener;
    private boolean isMust;
    /**
     * volatile because the worker thread clears it while the UI thread reads it.
     */
    private volatile boolean isLoading;

    public UpdateUtil(Activity activity) {
        mActivity = activity;
    }

    public void setMust(boolean must) {
        isMust = must;
    }

    public void setProgressListener(ProgressListener listener) {
        mProgressListener = listener;
    }

    /**
     * Starts the download of apkUrl. VersionUpdateDialog has already asked the user, so no
     * further prompt is shown. A second call while loading is ignored.
     */
    public void showChoiceDownLoadDialog(final String apkUrl) {
        if (isLoading) {
            return;
        }
        isLoading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                File apk = download(apkUrl);
                // Cleared as soon as download returns, on success or failure, so another download
                // can start after a -2.
                isLoading = false;
                if (apk == null) {
                    // A failure is reported as status -2 with progress 0, and no install is tried.
                    progress(-2, 0);
                    return;
                }
                // The -1 event is posted before the install runnable on the same main-thread
                // handler, so the listener sees completion first.
                progress(-1, 100);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        install(apk);
                    }
                });
            }
        }, TAG).start();
    }

    private File download(String apkUrl) {
        HttpURLConnection conn = null;
        try {
            // getExternalFilesDir returns null when shared storage is unavailable; the internal
            // files directory is used then.
            File dir = mActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            if (dir == null) {
                dir = mActivity.getFilesDir();
            }
            dir.mkdirs();
            // Fixed file name, so each download overwrites the previous APK.
            File apk = new File(dir, "update.apk");
            conn = (HttpURLConnection) new URL(apkUrl).openConnection();
            // 10 s to connect and 30 s for each blocking read, not a limit on the whole download.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            // Integer division maps 200..299 to 2; any other status, e.g. 404 giving 4, is a
            // failure.
            if (conn.getResponseCode() / 100 != 2) {
                LogUtil.e(TAG, "download failed, HTTP " + conn.getResponseCode());
                return null;
            }
            // -1 when the server sends no length; percent then stays 0 for the whole download.
            long total = conn.getContentLength();
            long done = 0;
            int last = -1;
            // Both streams are closed before the file is returned, so install always sees the
            // finished file.
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    done += n;
                    // Example: total 2,000,000 and done 1,010,000 give 1,010,000 × 100 / 2,000,000
                    // = 50; long arithmetic keeps done × 100 from overflowing.
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    // Only a changed percent is posted, so at most about 101 events reach the
                    // handler however many chunks arrive.
                    if (percent != last) {
                        last = percent;
                        progress(1, percent);
                    }
                }
            }
            return apk;
        } catch (Exception e) {
            LogUtil.e(TAG, "download failed " + e);
            return null;
        } finally {
            // disconnect runs on every path, including the early return on a bad HTTP status.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void progress(final int status, final int progress) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // With no listener set, the event is dropped; events are not kept for a listener
                // set later.
                if (mProgressListener != null) {
                    mProgressListener.onProgressView(status, progress);
                }
            }
        });
    }

    private void install(File apk) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // If this authority or the file's path does not match the manifest's provider
                // entry, getUriForFile throws, and the catch below logs the error and shows the
                // failure toast.
                uri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + AUTHORITY_SUFFIX, apk);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(apk);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mActivity.startActivity(intent);
        } catch (Exception e) {
            // Any failure to build the URI or start the installer is logged, then reported with a
            // long toast through ToastUtils.
            LogUtil.e(TAG, "install failed " + e);
            ToastUtils.showLongToast("安装失败");
        }
    }
}
