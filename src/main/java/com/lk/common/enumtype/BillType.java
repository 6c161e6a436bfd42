/*
 * Billing types; reordering constants changes their ordinal() and values() order.
 */
package com.lk.common.enumtype;

public enum BillType {
    GoogleIAB, WeiXin, ZFB
}
