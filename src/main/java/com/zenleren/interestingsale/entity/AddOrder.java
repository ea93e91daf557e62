/*
 * Holds the reply of both order-creation calls in one type: success and message give the outcome,
 * id holds the new order id, and the other strings hold the payment parameters. There are no
 * setters or constructor, so Gson fills the fields and any key that is missing leaves null, 0 or
 * false.
 */
package com.zenleren.interestingsale.entity;

import com.google.gson.annotations.SerializedName;

/** Reply of order/add (new order id) and order/add_wx (WeChat pay parameters). */
public class AddOrder {
    private boolean success;
    private String message;
    private int id;
    private String appid;
    private String partnerid;
    private String prepay_id;
    private String noncestr;
    private String timestamp;
    /**
     * Java does not allow package as a field name, so SerializedName maps the JSON key package
     * onto packageX.
     */
    @SerializedName("package")
    private String packageX;
    private String sign;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public int getId() {
        return id;
    }

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepay_id() {
        return prepay_id;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getPackageX() {
        return packageX;
    }

    public String getSign() {
        return sign;
    }
}
