/*
 * Gathers the tracking reply: the carrier in Express, the delivery address, an icon string and the
 * list of tracking events. Any of these may be null if the reply leaves out its key.
 */
package com.zenleren.interestingsale.entity;

import java.util.List;

/** Reply of order/express/details. */
public class ExpressDetail {
    private boolean success;
    private String icon;
    private Express express;
    private AddressItem address;
    /**
     * Uses the same ExpressBean type as OrderDetail.order_express, so code that shows events works
     * for both replies.
     */
    private List<ExpressBean> order_express;

    public boolean isSuccess() {
        return success;
    }

    public String getIcon() {
        return icon;
    }

    public Express getExpress() {
        return express;
    }

    public AddressItem getAddress() {
        return address;
    }

    public List<ExpressBean> getOrder_express() {
        return order_express;
    }

    /**
     * Holds the carrier's name, number and phone as strings. The whole object is null if the reply
     * leaves out the key.
     */
    public static class Express {
        private String name;
        private String number;
        private String tel;

        public String getName() {
            return name;
        }

        public String getNumber() {
            return number;
        }

        public String getTel() {
            return tel;
        }
    }
}
