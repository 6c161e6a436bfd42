/*
 * Order-creation response: a success flag and a DataBean carrying only order_no; data is null when
 * absent.
 */
package com.lk.common.model;

public class CreatOrderBackInfo {
    private boolean success;
    private DataBean data;

    public boolean isSuccess() {
        return success;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String order_no;

        public String getOrder_no() {
            return order_no;
        }
    }
}
