/*
 * Pairs the reply flag with the BannerItem entries, kept in the order the reply sends them.
 */
package com.zenleren.interestingsale.entity;

import java.util.List;

/** Reply of banner/list. */
public class Banner {
    public boolean success;
    public List<BannerItem> list;
}
