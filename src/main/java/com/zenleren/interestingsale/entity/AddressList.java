/*
 * Wraps the address list reply. If its key is missing, list is null rather than empty, so check it
 * before looping over it.
 */
package com.zenleren.interestingsale.entity;

import java.util.List;

/** Reply of address/list. */
public class AddressList {
    private boolean success;
    private List<AddressItem> list;

    public boolean isSuccess() {
        return success;
    }

    public List<AddressItem> getList() {
        return list;
    }
}
