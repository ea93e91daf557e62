package com.zenleren.interestingsale.util;

import android.os.Handler;
import android.os.SystemClock;

import com.zenleren.interestingsale.listener.TimeListener;

/**
 * The "已上新" count-up of the daily-new block: from the time elapsed since the update, it ticks
 * once a second on the thread that starts it (the main thread), handing the listener the
 * zero-padded hours, minutes and seconds ("05").
 */
public class ElapsedTimer {

    private final long elapsedMillis;
    private final Handler handler = new Handler();
    private TimeListener listener;

    public ElapsedTimer(long elapsedMillis) {
        this.elapsedMillis = elapsedMillis;
    }

    public void setListener(TimeListener listener) {
        this.listener = listener;
    }

    public void start() {
        final long startedAt = SystemClock.elapsedRealtime();
        handler.post(new Runnable() {
            @Override
            public void run() {
                long totalSeconds = (elapsedMillis + SystemClock.elapsedRealtime() - startedAt) / 1000;
                if (listener != null) {
                    listener.onHourChanged(CountDownHelper.pad(totalSeconds / 3600));
                    listener.onMinuteChanged(CountDownHelper.pad(totalSeconds % 3600 / 60));
                    listener.onSecondChanged(CountDownHelper.pad(totalSeconds % 60));
                }
                handler.postDelayed(this, 1000);
            }
        });
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
    }
}
