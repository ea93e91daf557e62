/*
 * Holds one tracking event as two strings, status and time, which are shown as received without
 * parsing.
 */
package com.zenleren.interestingsale.entity;

/** One logistics event. */
public class ExpressBean {
    private String status;
    private String time;

    public String getStatus() {
        return status;
    }

    public String getTime() {
        return time;
    }
}
