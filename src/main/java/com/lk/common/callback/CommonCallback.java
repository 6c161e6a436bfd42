/*
 * Single-method callback that hands one int value back to its caller.
 */
package com.lk.common.callback;

public interface CommonCallback {
    void callback(int value);
}
