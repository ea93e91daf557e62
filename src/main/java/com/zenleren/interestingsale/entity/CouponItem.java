/*
 * Describes one coupon. StoreCouponAdapter reads its discount, reach, duration and is_get to build
 * a row, and the other fields are carried unread by the shown code.
 */
package com.zenleren.interestingsale.entity;

/** One coupon of a coupon list. */
public class CouponItem {
    private int id;
    /**
     * discount is a string. StoreCouponAdapter puts ￥ in front of it and enlarges only that first
     * character, so 10 becomes ￥10 with the ￥ drawn at 40px.
     */
    private String discount;
    /**
     * StoreCouponAdapter turns a reach of 100 into the text 满100元可用. It hides that text for 0,
     * which is also the value when the key is missing.
     */
    private int reach;
    private String desc;
    private String duration;
    private boolean is_get;
    private String get_desc;
    private int status;
    private int type;
    private int product_id;
    private int shop_id;
    private int usable;
    private String not_desc;

    public int getId() {
        return id;
    }

    public String getDiscount() {
        return discount;
    }

    public int getReach() {
        return reach;
    }

    public String getDesc() {
        return desc;
    }

    public String getDuration() {
        return duration;
    }

    public boolean isIs_get() {
        return is_get;
    }

    public String getGet_desc() {
        return get_desc;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public int getProduct_id() {
        return product_id;
    }

    public int getShop_id() {
        return shop_id;
    }

    public int getUsable() {
        return usable;
    }

    public String getNot_desc() {
        return not_desc;
    }
}
