/*
 * Empty class with no fields; instances carry no data.
 */
package com.lk.common.model;

public class PayItemInfo {
}
