package com.zenleren.interestingsale.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.zenleren.interestingsale.AppDriver;
import com.zenleren.interestingsale.R;
import com.zenleren.interestingsale.activity.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

/** J1: the launcher's splash opens the home tab, filled from the server; back asks once more within 2 s. */
@RunWith(RobolectricTestRunner.class)
public class OpenAppTest {

    @After
    public void waitForServer() throws Exception {
        AppDriver.waitForServer();
    }

    @Test
    public void splashOpensHomeWithServerContent() throws Exception {
        final MainActivity main = AppDriver.launch();
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerView);
        AppDriver.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppDriver.texts(list).contains("每日签到") && AppDriver.texts(list).contains("[3 pictures]");
            }
        });
        List<String> texts = AppDriver.texts(main.getWindow().getDecorView());
        assertTrue(texts.contains("趣特卖"));
        assertTrue(texts.contains("趣教程"));
        assertTrue(texts.contains("[3 pictures]"));

        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // The second press exits only within 2 s (System.exit, not run here); later it asks again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        main.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
    }

    /** A turned screen is a new MainActivity: the old one leaves the event bus, the new one is on it. */
    @Test
    public void recreatedMainLeavesTheEventBus() throws Exception {
        AppDriver.launch();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity old = screen.get();
        MainActivity main = screen.recreate().get();
        assertFalse(EventBus.getDefault().isRegistered(old));
        assertTrue(EventBus.getDefault().isRegistered(main));
    }
}
