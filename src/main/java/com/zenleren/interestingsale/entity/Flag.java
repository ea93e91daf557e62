package com.zenleren.interestingsale.entity;

/** Reply of the calls that return a flag and a few loose values. */
public class Flag {
    public boolean success;
    public String message;
    public String token;
    public int uid;
    public int data;
    public int type;
    public boolean has;
    public String avatar;
    public String nickname;
    public int game_chance;
}
