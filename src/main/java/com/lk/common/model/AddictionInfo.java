/*
 * Read-only response holder: a success flag, code and description, plus a nested DataBean with the
 * payload. No field has a setter, so only reflection can fill them; absent values stay false, 0 or
 * null.
 */
package com.lk.common.model;

public class AddictionInfo {
    private boolean success;
    private String code;
    private String desc;
    private DataBean data;

    public boolean isSuccess() {
        return success;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * Payload object; getData() returns null when none was set.
     */
    public static class DataBean {
        private boolean question_red_dot;
        private boolean ok;
        private int limit;
        private int time;
        private String user_id;

        public boolean isQuestion_red_dot() {
            return question_red_dot;
        }

        public boolean isOk() {
            return ok;
        }

        public int getLimit() {
            return limit;
        }

        public int getTime() {
            return time;
        }

        public String getUser_id() {
            return user_id;
        }
    }
}
