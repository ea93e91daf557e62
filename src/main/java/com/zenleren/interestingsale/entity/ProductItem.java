/*
 * Exposes one product card as public fields. price, origin_price and coupon are strings, while
 * type, product_id and sales_volume default to 0 when missing.
 */
package com.zenleren.interestingsale.entity;

/** One product card of index/list and business/index/list. */
public class ProductItem {
    public int type;
    public String url;
    public int product_id;
    public String image;
    public String title;
    public String price;
    public String origin_price;
    public int sales_volume;
    public boolean is_free;
    public String coupon;
}
