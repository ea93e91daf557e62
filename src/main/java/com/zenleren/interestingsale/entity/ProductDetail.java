/*
 * Holds the product detail reply: flags about the product and the user, comments with a separate
 * count, coupons as strings, the product and its shop, and the SKU data. SKU choice uses two
 * lists: sku_properties gives each property with its values, and sku_list gives each concrete SKU
 * with its price, image and the property values it is made of. Only the nested SkuListBean and
 * PropertiesBean are Serializable. The outer type is not, so it cannot be passed whole as a
 * Serializable extra.
 */
package com.zenleren.interestingsale.entity;

import java.io.Serializable;
import java.util.List;

/** Reply of product/detail. */
public class ProductDetail {
    private boolean success;
    private String message;
    private boolean has_free;
    private boolean is_followed;
    private boolean has_free_comment;
    /**
     * comment_count is a separate int from comments, and nothing here ties it to comments.size(),
     * so the two can differ.
     */
    private int comment_count;
    private List<CommentItem> comments;
    /**
     * coupons holds plain strings, not CouponItem objects, so it only gives text to show.
     */
    private List<String> coupons;
    private ProductBean product;
    private ShopBean shop;
    private List<SkuPropertiesBean> sku_properties;
    private List<SkuListBean> sku_list;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public boolean isHas_free() {
        return has_free;
    }

    public boolean isIs_followed() {
        return is_followed;
    }

    public boolean isHas_free_comment() {
        return has_free_comment;
    }

    public int getComment_count() {
        return comment_count;
    }

    public List<CommentItem> getComments() {
        return comments;
    }

    public List<String> getCoupons() {
        return coupons;
    }

    public ProductBean getProduct() {
        return product;
    }

    public ShopBean getShop() {
        return shop;
    }

    public List<SkuPropertiesBean> getSku_properties() {
        return sku_properties;
    }

    public List<SkuListBean> getSku_list() {
        return sku_list;
    }

    /**
     * Carries its own shop_id and seller_id next to the nested ShopBean. image_list holds the
     * images as strings and is null if its key is missing.
     */
    public static class ProductBean {
        private int id;
        private String name;
        private String price;
        private String origin_price;
        private int award_count;
        private String content;
        private List<String> image_list;
        private int shop_id;
        private int seller_id;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPrice() {
            return price;
        }

        public String getOrigin_price() {
            return origin_price;
        }

        public int getAward_count() {
            return award_count;
        }

        public String getContent() {
            return content;
        }

        public List<String> getImage_list() {
            return image_list;
        }

        public int getShop_id() {
            return shop_id;
        }

        public int getSeller_id() {
            return seller_id;
        }
    }

    /**
     * Holds the shop's id, name, logo string and product count. The whole object is null if the
     * reply leaves out shop.
     */
    public static class ShopBean {
        private int id;
        private String name;
        private String logo;
        private int product_count;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getLogo() {
            return logo;
        }

        public int getProduct_count() {
            return product_count;
        }
    }

    /**
     * Each entry is one property with its selectable values. Each value is wrapped in a ValuesBean
     * that holds a single string.
     */
    public static class SkuPropertiesBean {
        private String property;
        private List<ValuesBean> values;

        public String getProperty() {
            return property;
        }

        public List<ValuesBean> getValues() {
            return values;
        }

        public static class ValuesBean {
            private String value;

            public String getValue() {
                return value;
            }
        }
    }

    /**
     * Serializable so that a chosen SKU can be put into an Intent or Bundle. Its nested
     * PropertiesBean must be Serializable too, or serializing a non-empty properties list throws
     * NotSerializableException.
     */
    public static class SkuListBean implements Serializable {
        private int id;
        private String price;
        private String cover_img;
        /**
         * is_free defaults to false and free_id to 0 when missing. free_rules is a list of strings
         * that may be null.
         */
        private boolean is_free;
        private int free_id;
        private List<String> free_rules;
        /**
         * Lists the value names that make up this SKU, with one PropertiesBean per entry. It is
         * null if its key is missing.
         */
        private List<PropertiesBean> properties;

        public int getId() {
            return id;
        }

        public String getPrice() {
            return price;
        }

        public String getCover_img() {
            return cover_img;
        }

        public boolean isIs_free() {
            return is_free;
        }

        public int getFree_id() {
            return free_id;
        }

        public List<String> getFree_rules() {
            return free_rules;
        }

        public List<PropertiesBean> getProperties() {
            return properties;
        }

        public static class PropertiesBean implements Serializable {
            private String property_value_name;

            public String getProperty_value_name() {
                return property_value_name;
            }
        }
    }
}
