/*
 * Wraps a list of type strings under data; either level may be null.
 */
package com.lk.common.model;

import java.util.List;

public class ServiceProblemInfo {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<String> types;

        public List<String> getTypes() {
            return types;
        }
    }
}
