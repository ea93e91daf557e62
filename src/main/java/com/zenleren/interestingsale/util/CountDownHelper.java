package com.zenleren.interestingsale.util;

import android.os.CountDownTimer;

import com.zenleren.interestingsale.listener.TimeListener;

import java.util.Locale;

/**
 * Counts down to the next daily-new update, ticking once a second on the thread that creates it
 * (the main thread). Hours, minutes and seconds go to the listener as zero-padded strings
 * ("05"), each only when it changes; at 0 all three become "00" and onFinish is called.
 */
public class CountDownHelper {

    private final CountDownTimer timer;
    private TimeListener listener;
    private String lastHour;
    private String lastMinute;
    private String lastSecond;

    public CountDownHelper(long millisInFuture) {
        timer = new CountDownTimer(millisInFuture, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounded up, so the first tick shows the full time left.
                showTime((millisUntilFinished + 999) / 1000);
            }

            @Override
            public void onFinish() {
                showTime(0);
                if (listener != null) {
                    listener.onFinish();
                }
            }
        };
    }

    public void setListener(TimeListener listener) {
        this.listener = listener;
    }

    public void start() {
        timer.start();
    }

    public void cancel() {
        timer.cancel();
    }

    private void showTime(long totalSeconds) {
        if (listener == null) {
            return;
        }
        String hour = pad(totalSeconds / 3600);
        String minute = pad(totalSeconds % 3600 / 60);
        String second = pad(totalSeconds % 60);
        if (!hour.equals(lastHour)) {
            lastHour = hour;
            listener.onHourChanged(hour);
        }
        if (!minute.equals(lastMinute)) {
            lastMinute = minute;
            listener.onMinuteChanged(minute);
        }
        if (!second.equals(lastSecond)) {
            lastSecond = second;
            listener.onSecondChanged(second);
        }
    }

    static String pad(long value) {
        return String.format(Locale.US, "%02d", value);
    }
}
