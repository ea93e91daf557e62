/*
 * Holds one address as text, region values and a default flag, plus the success and message pair
 * that the write replies send with it. There are no setters, so an instance does not change after
 * it is filled, and being Serializable lets it go into an Intent or Bundle as one extra.
 */
package com.zenleren.interestingsale.entity;

import java.io.Serializable;

/** A delivery address; also the whole reply of address/add and address/update. */
public class AddressItem implements Serializable {
    private int id;
    private String name;
    private String tel;
    private String address;
    private String address_xq;
    /**
     * The int province, city and district values sit next to their *_name strings. If a key is
     * missing, the int stays 0 and the string stays null, so the two can disagree.
     */
    private int province;
    private int city;
    private int district;
    private String province_name;
    private String city_name;
    private String district_name;
    private String code;
    private boolean is_default;
    /**
     * success and message only carry something when the reply sends them. When this type is read
     * from a list that leaves them out, they fall back to false and null.
     */
    private boolean success;
    private String message;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTel() {
        return tel;
    }

    public String getAddress() {
        return address;
    }

    public String getAddress_xq() {
        return address_xq;
    }

    public int getProvince() {
        return province;
    }

    public int getCity() {
        return city;
    }

    public int getDistrict() {
        return district;
    }

    public String getProvince_name() {
        return province_name;
    }

    public String getCity_name() {
        return city_name;
    }

    public String getDistrict_name() {
        return district_name;
    }

    public String getCode() {
        return code;
    }

    public boolean isIs_default() {
        return is_default;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
