/*
 * Holds the order preview reply: success and message, plus a DataBean with the shop, the amounts
 * and the SKU lines to be bought. Every amount is a string, so nothing here adds total, freight
 * and discount up to payment; the reply supplies each figure ready to show.
 */
package com.zenleren.interestingsale.entity;

import java.util.List;

/** Reply of order/pre. */
public class PreOrder {
    private boolean success;
    private String message;
    private DataBean data;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    /**
     * data may be null when its key is missing, so check isSuccess and null before reading any
     * field from it.
     */
    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String shop_name;
        private String total;
        private String freight;
        private String discount;
        private String payment;
        private String coupon;
        /**
         * seller_id and shop_id are ints that default to 0 when missing, which a later request
         * would send unchanged.
         */
        private int seller_id;
        private int shop_id;
        private List<SkuListBean> sku_list;

        public String getShop_name() {
            return shop_name;
        }

        public String getTotal() {
            return total;
        }

        public String getFreight() {
            return freight;
        }

        public String getDiscount() {
            return discount;
        }

        public String getPayment() {
            return payment;
        }

        public String getCoupon() {
            return coupon;
        }

        public int getSeller_id() {
            return seller_id;
        }

        public int getShop_id() {
            return shop_id;
        }

        public List<SkuListBean> getSku_list() {
            return sku_list;
        }

        /**
         * Has its own shape, different from ProductDetail.SkuListBean: a name, properties as one
         * string, a price string, a count and a cover image.
         */
        public static class SkuListBean {
            private int id;
            private int product_id;
            private String name;
            private String properties;
            private String price;
            /**
             * count is the quantity as an int, while price is a string, so a line total such as
             * price 9.90 times count 3 needs price parsed first.
             */
            private int count;
            private String cover_img;

            public int getId() {
                return id;
            }

            public int getProduct_id() {
                return product_id;
            }

            public String getName() {
                return name;
            }

            public String getProperties() {
                return properties;
            }

            public String getPrice() {
                return price;
            }

            public int getCount() {
                return count;
            }

            public String getCover_img() {
                return cover_img;
            }
        }
    }
}
