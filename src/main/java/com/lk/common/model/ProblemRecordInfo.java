/*
 * List of submitted questions, each with an id, a type, the question text, a creation time, a
 * reply and a status.
 */
package com.lk.common.model;

import java.util.List;

public class ProblemRecordInfo {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private String question_type;
        private String question;
        private String create_time;
        private String reply_content;
        /**
         * An int, so a missing status reads as 0.
         */
        private int status;
        /**
         * The only writable field, so a record can be marked read in place without touching the
         * others; it defaults to false.
         */
        private boolean read;

        public String getId() {
            return id;
        }

        public String getQuestion_type() {
            return question_type;
        }

        public String getQuestion() {
            return question;
        }

        public String getCreate_time() {
            return create_time;
        }

        public String getReply_content() {
            return reply_content;
        }

        public int getStatus() {
            return status;
        }

        public boolean isRead() {
            return read;
        }

        public void setRead(boolean read) {
            this.read = read;
        }
    }
}
