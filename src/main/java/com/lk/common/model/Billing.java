/*
 * Payment record handed to onPayFinished and onQueryingFinished: product, price, order ids, role
 * and server, plus error details. Only a few fields have setters, and those return void; the rest
 * have getters only and are filled by reflection or stay null. billType and status can be written
 * but have no getter, so nothing in this class reads them back.
 */
package com.lk.common.model;

import com.lk.common.enumtype.BillType;

public class Billing {
    private BillType billType;
    /**
     * An int, so an unset status is 0, not null.
     */
    private int status;
    private String productId;
    private String productName;
    /**
     * Held as text; callers must parse it before any arithmetic, and no format is enforced here.
     */
    private String price;
    private String orderId;
    private String isSandbox;
    private String productType;
    private String gameRoleId;
    private String serverId;
    private String extraData;
    /**
     * tdpOrderId and orderId are separate fields with separate setters, so setting one leaves the
     * other unchanged.
     */
    private String tdpOrderId;
    private String iabOrderId;
    private String timestamp;
    private String currency;
    private String cparam;
    private String spid;
    private String errorCode;
    private String errorInfo;

    public void setBillType(BillType billType) {
        this.billType = billType;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getIsSandbox() {
        return isSandbox;
    }

    public String getProductType() {
        return productType;
    }

    public String getGameRoleId() {
        return gameRoleId;
    }

    public void setGameRoleId(String gameRoleId) {
        this.gameRoleId = gameRoleId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getExtraData() {
        return extraData;
    }

    public String getTdpOrderId() {
        return tdpOrderId;
    }

    public void setTdpOrderId(String tdpOrderId) {
        this.tdpOrderId = tdpOrderId;
    }

    public String getIabOrderId() {
        return iabOrderId;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getCurrency() {
        return currency;
    }

    public String getCparam() {
        return cparam;
    }

    public String getSpid() {
        return spid;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }
}
