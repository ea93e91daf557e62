/*
 * Wraps the coupon list reply. The entries come from the data key, not list, and data is null when
 * that key is missing.
 */
package com.zenleren.interestingsale.entity;

import java.util.List;

/** Reply of product/coupon/list and user/coupon/list. */
public class CouponList {
    private boolean success;
    private List<CouponItem> data;

    public boolean isSuccess() {
        return success;
    }

    public List<CouponItem> getData() {
        return data;
    }
}
