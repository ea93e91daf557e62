package com.zenleren.interestingsale.entity;

import java.util.List;

/** Reply of index/list (data) and business/index/list (list). */
public class Product {
    public boolean success;
    public List<ProductItem> data;
    public List<ProductItem> list;
}
