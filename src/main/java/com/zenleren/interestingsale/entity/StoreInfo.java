/*
 * Holds the shop info reply: a success flag and an InfoBean with the shop's name, a logo string
 * and a product total.
 */
package com.zenleren.interestingsale.entity;

/** Reply of business/info. */
public class StoreInfo {
    private boolean success;
    private InfoBean info;

    public boolean isSuccess() {
        return success;
    }

    public InfoBean getInfo() {
        return info;
    }

    public static class InfoBean {
        private String name;
        private String logo;
        /**
         * total_product is an int that defaults to 0 when missing, and info itself is null if its
         * key is missing.
         */
        private int total_product;

        public String getName() {
            return name;
        }

        public String getLogo() {
            return logo;
        }

        public int getTotal_product() {
            return total_product;
        }
    }
}
