/*
 * Waits 2 seconds and then opens MainActivity, finishing itself so Back doesn't return here. It
 * sets no layout of its own.
 */
package com.zenleren.interestingsale.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {

    private Handler handler = new Handler();

    private Runnable delayedStart = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(getBaseContext(), MainActivity.class);
            startActivity(intent);
            finish();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler.postDelayed(delayedStart, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removing the pending runnable means leaving the splash early does not open MainActivity
        // afterwards.
        if (delayedStart != null) {
            handler.removeCallbacks(delayedStart);
        }
    }
}
