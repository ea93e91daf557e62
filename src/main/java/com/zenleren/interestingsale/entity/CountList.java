/*
 * Exposes the reply flag and a list of TaskBean rules through public fields.
 */
package com.zenleren.interestingsale.entity;

import java.util.List;

/** Reply of user/game/num/rule. */
public class CountList {
    public boolean success;
    public List<TaskBean> data;
}
