/*
 * Holds the order list reply. Each entry carries an id, an order number, a price string, a status
 * and its OrderProduct lines.
 */
package com.zenleren.interestingsale.entity;

import java.util.List;

/** Reply of order/list/status. */
public class OrderList {
    private boolean success;
    private List<ListBean> list;

    public boolean isSuccess() {
        return success;
    }

    public List<ListBean> getList() {
        return list;
    }

    /**
     * Holds the same summary fields as OrderDetail.OrderBean except the time, plus the products.
     * status is a raw int with no meaning set here, and products is null if its key is missing.
     */
    public static class ListBean {
        private int id;
        private String order_number;
        private String real_price_str;
        private int status;
        private List<OrderProduct> products;

        public int getId() {
            return id;
        }

        public String getOrder_number() {
            return order_number;
        }

        public String getReal_price_str() {
            return real_price_str;
        }

        public int getStatus() {
            return status;
        }

        public List<OrderProduct> getProducts() {
            return products;
        }
    }
}
