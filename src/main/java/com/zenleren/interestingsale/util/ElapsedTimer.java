package com.zenleren.interestingsale.util;

import com.zenleren.interestingsale.listener.TimeListener;

/**
 * The "已上新" count-up of the daily-new block: the time elapsed since the update, and the listener
 * that would receive the zero-padded hours, minutes and seconds. The adapter never starts it, so
 * it has no start and never ticks.
 */
public class ElapsedTimer {

    private final long elapsedMillis;
    private TimeListener listener;

    public ElapsedTimer(long elapsedMillis) {
        this.elapsedMillis = elapsedMillis;
    }

    public void setListener(TimeListener listener) {
        this.listener = listener;
    }
}
