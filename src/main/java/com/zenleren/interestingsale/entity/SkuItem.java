package com.zenleren.interestingsale.entity;

import java.io.Serializable;

/** A chosen SKU and quantity, passed to the order form (client-only). */
public class SkuItem implements Serializable {
    public int sku_id;
    public int count;
}
