/*
 * Authentication kinds; declaration order fixes ordinal() and values() order.
 */
package com.lk.common.enumtype;

public enum AuthType {
    ThirdAccount, Guest, ContentProvider, Google, Facebook, AuthCenter, Logout, UserCenter
}
