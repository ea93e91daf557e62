/*
 * Holds the follow list. A single flat entry type carries both product fields and shop fields,
 * along with an int type and a message string.
 */
package com.zenleren.interestingsale.entity;

import java.util.List;

/** Reply of follow/list. */
public class MyFollow {
    private boolean success;
    private List<FollowBean> list;

    public boolean isSuccess() {
        return success;
    }

    public List<FollowBean> getList() {
        return list;
    }

    /**
     * All fields live on one flat type, so no entry can be assumed to have a non-null product_name
     * or shop_name. A missing key gives null for strings and 0 for ints, so a product-only entry
     * reads shop_id as 0.
     */
    public static class FollowBean {
        private int type;
        private String message;
        private int product_id;
        private String product_name;
        private String product_image_main;
        /**
         * price is a display string, while sales_volume and shop_product_count are ints. Any sum
         * or comparison of prices needs the string parsed first.
         */
        private String price;
        private int sales_volume;
        private int shop_id;
        private String shop_name;
        private String shop_logo;
        private int shop_product_count;

        public int getType() {
            return type;
        }

        public String getMessage() {
            return message;
        }

        public int getProduct_id() {
            return product_id;
        }

        public String getProduct_name() {
            return product_name;
        }

        public String getProduct_image_main() {
            return product_image_main;
        }

        public String getPrice() {
            return price;
        }

        public int getSales_volume() {
            return sales_volume;
        }

        public int getShop_id() {
            return shop_id;
        }

        public String getShop_name() {
            return shop_name;
        }

        public String getShop_logo() {
            return shop_logo;
        }

        public int getShop_product_count() {
            return shop_product_count;
        }
    }
}
