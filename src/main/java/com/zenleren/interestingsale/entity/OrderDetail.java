/*
 * Gathers one order: the delivery address, the product lines as OrderProduct, a summary in
 * OrderBean and the tracking events as ExpressBean. Each part is a separate nested value, so any
 * of them may be null when its key is missing.
 */
package com.zenleren.interestingsale.entity;

import java.util.List;

/** Reply of order/details. */
public class OrderDetail {
    private boolean success;
    private AddressItem address;
    private List<OrderProduct> products;
    private OrderBean order;
    private List<ExpressBean> order_express;

    public boolean isSuccess() {
        return success;
    }

    public AddressItem getAddress() {
        return address;
    }

    public List<OrderProduct> getProducts() {
        return products;
    }

    public OrderBean getOrder() {
        return order;
    }

    public List<ExpressBean> getOrder_express() {
        return order_express;
    }

    /**
     * status is a raw int whose values are not defined here. create_time_str and real_price_str
     * are strings shown as received, with no parsing.
     */
    public static class OrderBean {
        private int id;
        private String order_number;
        private int status;
        private String create_time_str;
        private String real_price_str;

        public int getId() {
            return id;
        }

        public String getOrder_number() {
            return order_number;
        }

        public int getStatus() {
            return status;
        }

        public String getCreate_time_str() {
            return create_time_str;
        }

        public String getReal_price_str() {
            return real_price_str;
        }
    }
}
