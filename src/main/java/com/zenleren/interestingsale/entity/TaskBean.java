package com.zenleren.interestingsale.entity;

/** One task of user/game/num/rule; also built locally. */
public class TaskBean {
    public int type;
    public String title;
    public String desc;
    public int count;
    public String btn;
    public String image;
}
