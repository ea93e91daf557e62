/*
 * Pairs the reply flag with a list of award entries. Callers read and write their public fields
 * directly, with no accessors.
 */
package com.zenleren.interestingsale.entity;

import java.util.List;

/** Reply of sales/dynamic/list. */
public class AllAwardList {
    public boolean success;
    public List<AllAwardBean> list;

    /**
     * price stays a string for display. sales_volume and product_id are ints that default to 0
     * when their keys are missing.
     */
    public static class AllAwardBean {
        public String url;
        public String product_image_main;
        public String title;
        public String product_name;
        public String create_time;
        public String price;
        public int sales_volume;
        public int product_id;
    }
}
