/*
 * Holds a list of free-item entries. Each entry names a product and its SKU, an end time, a free
 * id and order references.
 */
package com.zenleren.interestingsale.entity;

import java.util.List;

/** Reply of free/freeCanList and free/acquisitionList. */
public class RewardList {
    private boolean success;
    private List<ListBean> list;

    public boolean isSuccess() {
        return success;
    }

    public List<ListBean> getList() {
        return list;
    }

    /**
     * One flat type serves both replies, so any field a reply does not send stays 0 or null. For
     * example, order_id is 0 and order_number is null when those keys are missing.
     */
    public static class ListBean {
        private String product_image_main;
        private String product_name;
        private String sku_name;
        /**
         * end_time is a string, so any countdown or comparison needs it parsed elsewhere.
         */
        private String end_time;
        private int product_id;
        private int sku_id;
        private int free_id;
        private String order_number;
        /**
         * order_id and order_number are separate values, an int and a string. Requests that need
         * an order id should use the int.
         */
        private int order_id;

        public String getProduct_image_main() {
            return product_image_main;
        }

        public String getProduct_name() {
            return product_name;
        }

        public String getSku_name() {
            return sku_name;
        }

        public String getEnd_time() {
            return end_time;
        }

        public int getProduct_id() {
            return product_id;
        }

        public int getSku_id() {
            return sku_id;
        }

        public int getFree_id() {
            return free_id;
        }

        public String getOrder_number() {
            return order_number;
        }

        public int getOrder_id() {
            return order_id;
        }
    }
}
