package com.zenleren.interestingsale.entity;

/** One carousel entry of banner/list. */
public class BannerItem {
    public String image;
    public String activity_name;
    public String url;
}
