package com.zenleren.interestingsale.entity;

/** Reply of index/daily_new; times in seconds. */
public class DailyNew {
    public boolean success;
    public long update_time;
    public long now;
}
