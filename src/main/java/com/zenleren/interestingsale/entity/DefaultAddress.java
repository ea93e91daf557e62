package com.zenleren.interestingsale.entity;

/** Reply of address/get; data is null when there is no default address. */
public class DefaultAddress {
    public boolean success;
    public AddressItem data;
}
