/*
 * Single-method observer that receives the red-dot type as an int.
 */
package com.lk.common.callback;

/**
 * type 1 shows the red dot, any other value hides it.
 */
public interface RedDotObserver {
    void update(int type);
}
