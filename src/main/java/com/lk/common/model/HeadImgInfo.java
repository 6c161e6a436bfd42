/*
 * List of selectable images, each with an id, a url and a checked flag.
 */
package com.lk.common.model;

import java.util.List;

public class HeadImgInfo {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        private String url;
        /**
         * The only writable field, so selection is changed in place on the list entries without
         * rebuilding them.
         */
        private boolean checked;

        public int getId() {
            return id;
        }

        public String getUrl() {
            return url;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }
}
