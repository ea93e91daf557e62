package com.zenleren.interestingsale.listener;

/**
 * Receives a running time as zero-padded two-digit strings ("07"), and the end of a countdown.
 */
public interface TimeListener {

    void onHourChanged(String numStr);

    void onMinuteChanged(String numStr);

    void onSecondChanged(String numStr);

    void onFinish();
}
