/*
 * Wraps the order coupon reply in the same shape as CouponList: a flag plus CouponItem entries
 * under data.
 */
package com.zenleren.interestingsale.entity;

import java.util.List;

/** Reply of order/coupon/list. */
public class OrderCoupon {
    private boolean success;
    private List<CouponItem> data;

    public boolean isSuccess() {
        return success;
    }

    public List<CouponItem> getData() {
        return data;
    }
}
