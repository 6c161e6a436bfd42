/*
 * Payment order response: a success flag, a description and a DataBean with order_no and a
 * BodyInfo. BodyInfo holds the appid, partnerid, prepayid, noncestr, timestamp and paySign
 * strings, all read-only.
 */
package com.lk.common.model;

public class WXPayInfo {
    private boolean success;
    private String desc;
    private DataBean data;

    public boolean isSuccess() {
        return success;
    }

    public String getDesc() {
        return desc;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String order_no;
        private BodyInfo wechat_body;

        public String getOrder_no() {
            return order_no;
        }

        public BodyInfo getWechat_body() {
            return wechat_body;
        }
    }

    /**
     * Declared directly inside WXPayInfo rather than inside DataBean, though only DataBean refers
     * to it. Its timestamp is a String.
     */
    public static class BodyInfo {
        private String appid;
        private String partnerid;
        private String prepayid;
        private String noncestr;
        private String timestamp;
        private String paySign;

        public String getAppid() {
            return appid;
        }

        public String getPartnerid() {
            return partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getPaySign() {
            return paySign;
        }
    }
}
