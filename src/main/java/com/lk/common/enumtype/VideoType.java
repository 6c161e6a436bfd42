/*
 * Video source kinds, with none as the first constant (ordinal 0).
 */
package com.lk.common.enumtype;

public enum VideoType {
    none, topOn, tiktok, gdt
}
