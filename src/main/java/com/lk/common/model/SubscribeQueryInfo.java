/*
 * Subscription query response: an outer success flag plus data.subscribe; both booleans read false
 * when absent.
 */
package com.lk.common.model;

public class SubscribeQueryInfo {
    private boolean success;
    private DataBean data;

    public boolean isSuccess() {
        return success;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private boolean subscribe;

        public boolean isSubscribe() {
            return subscribe;
        }
    }
}
