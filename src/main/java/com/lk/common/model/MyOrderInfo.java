/*
 * Order history response nested three levels deep: data, then a records list, then each order's
 * number, date, product description and amount. Any level may be null when missing, so callers
 * check each step. amount is a String, not a number.
 */
package com.lk.common.model;

import java.util.List;

public class MyOrderInfo {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<RecordsBean> records;

        public List<RecordsBean> getRecords() {
            return records;
        }

        public static class RecordsBean {
            private String order_no;
            private String date;
            private String product_desc;
            private String amount;

            public String getOrder_no() {
                return order_no;
            }

            public String getDate() {
                return date;
            }

            public String getProduct_desc() {
                return product_desc;
            }

            public String getAmount() {
                return amount;
            }
        }
    }
}
