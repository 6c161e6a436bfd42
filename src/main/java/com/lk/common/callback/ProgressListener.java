/*
 * Reports download progress or its end state through one callback.
 */
package com.lk.common.callback;

/**
 * status -1 = download finished, -2 = failed, otherwise progress holds the percentage.
 */
public interface ProgressListener {
    void onProgressView(int status, int progress);
}
