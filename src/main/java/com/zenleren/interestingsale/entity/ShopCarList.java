/*
 * Holds the cart grouped by shop: each ListBean is one shop with its products, and each
 * ProductsBean is one cart line. Both levels carry a check flag with a setter, and a line's number
 * can be changed too. After loading, the same instances are changed in place rather than rebuilt.
 */
package com.zenleren.interestingsale.entity;

import java.util.List;

/** Reply of shopping/cart/list; the check flags are client-side selection. */
public class ShopCarList {
    private boolean success;
    private List<ListBean> list;

    public boolean isSuccess() {
        return success;
    }

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private int shop_id;
        private String business_name;
        private List<ProductsBean> products;
        /**
         * The shop flag is separate from its products' flags, and nothing here updates one when
         * the other changes. Callers must keep them in step, for example by checking every product
         * when the shop is checked.
         */
        private boolean check;

        public int getShop_id() {
            return shop_id;
        }

        public String getBusiness_name() {
            return business_name;
        }

        public List<ProductsBean> getProducts() {
            return products;
        }

        public boolean isCheck() {
            return check;
        }

        public void setCheck(boolean check) {
            this.check = check;
        }

        public static class ProductsBean {
            /**
             * id, sku_id and product_id are three separate ints, so a request must pass the one it
             * needs.
             */
            private int id;
            private int sku_id;
            private int product_id;
            private String image_main;
            private String product_name;
            private String sku;
            /**
             * Prices come both as display strings and as the int platform_price. An int total can
             * be built without parsing, for example platform_price 1999 with number 2 gives 3998
             * in the same unit.
             */
            private String market_price_str;
            private String platform_price_str;
            private int platform_price;
            /**
             * number is the one server field that can be changed, and setNumber stores any int
             * exactly as given.
             */
            private int number;
            private boolean check;

            public int getId() {
                return id;
            }

            public int getSku_id() {
                return sku_id;
            }

            public int getProduct_id() {
                return product_id;
            }

            public String getImage_main() {
                return image_main;
            }

            public String getProduct_name() {
                return product_name;
            }

            public String getSku() {
                return sku;
            }

            public String getMarket_price_str() {
                return market_price_str;
            }

            public String getPlatform_price_str() {
                return platform_price_str;
            }

            public int getPlatform_price() {
                return platform_price;
            }

            public int getNumber() {
                return number;
            }

            public void setNumber(int number) {
                this.number = number;
            }

            public boolean isCheck() {
                return check;
            }

            public void setCheck(boolean check) {
                this.check = check;
            }
        }
    }
}
