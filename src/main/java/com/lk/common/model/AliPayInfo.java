/*
 * Read-only holder for a success flag, a description and a DataBean, all filled only by
 * reflection.
 */
package com.lk.common.model;

public class AliPayInfo {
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

    /**
     * Holds order_no and body as Strings; body is not parsed further here.
     */
    public static class DataBean {
        private String order_no;
        private String body;

        public String getOrder_no() {
            return order_no;
        }

        public String getBody() {
            return body;
        }
    }
}
