/*
 * Read-only payment request data: product, order, server and role ids, a notify URL, a price and
 * order_no, all Strings. With no setters, values arrive only by reflection, and unset ones read as
 * null. orderId and order_no are separate fields.
 */
package com.lk.common.model;

public class LKPayInfo {
    private String extra;
    private String productId;
    private String orderId;
    private String serverId;
    private String roleId;
    private String notifyUrl;
    private String productPrice;
    private String order_no;

    public String getExtra() {
        return extra;
    }

    public String getProductId() {
        return productId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getServerId() {
        return serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public String getOrder_no() {
        return order_no;
    }
}
