/*
 * Robolectric tests that launch MainActivity through AppDriver against a test server and check the
 * home feed's rows, the ticking daily-new timer, paging and refresh through the
 * SmartRefreshLayout, and the web pages opened from the banner and a topic. Each test launches its
 * own MainActivity and finds the list and refresh layout by id. After each test the class waits on
 * AppDriver.waitForServer. HEAD is the count of rows ahead of the products, so a feed holding n
 * product pages of 15 has HEAD + 15 × n items; for example, two full pages give 10 + 30 = 40.
 */
package com.zenleren.interestingsale.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tencent.smtt.sdk.WebView;
import com.zenleren.interestingsale.AppDriver;
import com.zenleren.interestingsale.R;
import com.zenleren.interestingsale.activity.ActiveActivity;
import com.zenleren.interestingsale.activity.MainActivity;
import com.zenleren.interestingsale.activity.ProductDetailActivity;
import com.zenleren.interestingsale.adapter.NewArrivalAdapter;
import com.zenleren.interestingsale.entity.DailyNew;
import com.zenleren.interestingsale.util.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** J7 the home feed, J8 a banner or topic web page and its JavaScript bridge. */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

    /** Rows before the products: the banner, 8 topics and the daily-new row. */
    private static final int HEAD = 10;

    @After
    public void waitForServer() throws Exception {
        // Runs after every test, before the next test launches the app again.
        AppDriver.waitForServer();
    }

    @Test
    public void homeFeedShowsSectionsPagesAndRefreshes() throws Exception {
        MainActivity main = AppDriver.launch();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerView);
        SmartRefreshLayout refresh = (SmartRefreshLayout) main.findViewById(R.id.refreshLayout);
        // The item count alone is not enough: the wait also needs a product title and the "[3
        // pictures]" text among the shown views, so rows are bound and not just counted; 10 head
        // rows plus 15 products gives 25 items.
        AppDriver.waitUntil(() -> list.getAdapter().getItemCount() == HEAD + 15
                && AppDriver.texts(list).containsAll(Arrays.asList("便携保温杯500ml", "[3 pictures]")));
        List<String> texts = AppDriver.texts(list);
        // The first page's sections, entries, a coupon and one product's original price, sales and
        // price must all be on screen at once.
        assertTrue(texts.containsAll(Arrays.asList("[3 pictures]", "趣教程", "每日签到", "9块9包邮", "限时秒杀", "品牌特卖",
                "免费拿", "新人专区", "领券中心", "满99减10", "原价：69.00", "销量：2356", "￥39.90")));

        // Today's 10:00:00 is the daily-new update time the expected label is worked out from.
        Calendar update = Calendar.getInstance();
        update.set(Calendar.HOUR_OF_DAY, 10);
        update.set(Calendar.MINUTE, 0);
        update.set(Calendar.SECOND, 0);
        // before the update a countdown, after it the time since: both tick
        assertTrue(texts.contains(System.currentTimeMillis() < update.getTimeInMillis() - 5000 ? "距上新还有" : "已上新"));
        TextView second = (TextView) main.findViewById(R.id.tv_second);
        String before = second.getText().toString();
        // The seconds field always shows two digits, such as "07".
        assertTrue(before.matches("\\d\\d"));
        // Idling the main looper one second must change the seconds field, which shows the timer
        // runs on that looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotEquals(before, second.getText().toString());
        // a new update time, or one already passed, restarts the timer from it
        NewArrivalAdapter dailyNew = (NewArrivalAdapter) ((DelegateAdapter) list.getAdapter()).findAdapterByIndex(2);
        // Offsets are in seconds: 30 × 3600 + 1800 = 109800 s, that is 30 h 30 min ahead, and the
        // negative one is 30 h 30 min ago; both must show 30 in the hour field, so the hour is not
        // capped at 24 and works either way.
        for (long ahead : new long[]{30 * 3600 + 1800, -30 * 3600 - 1800}) {
            DailyNew reply = new DailyNew();
            // now and update_time are in seconds, so milliseconds are divided by 1000.
            reply.now = System.currentTimeMillis() / 1000;
            reply.update_time = reply.now + ahead;
            dailyNew.updateData(reply);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals("30", AppDriver.text(main, R.id.tv_hour));
        }

        // A load-more adds page 2: 25 becomes 40 items.
        assertTrue(AppDriver.pull(refresh, false));
        assertEquals(HEAD + 30, list.getAdapter().getItemCount());
        // Page 3 is short, adding 2 rows for 42 items.
        assertTrue(AppDriver.pull(refresh, false));
        assertEquals(HEAD + 32, list.getAdapter().getItemCount());
        // Index HEAD + 31 is the last row; scrolling there and idling 100 ms binds it so the last
        // product's name shows.
        list.scrollToPosition(HEAD + 31);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(AppDriver.texts(list).contains("海苔脆片"));
        // One more load-more still returns true but adds nothing; the pull after it returns false
        // and the footer says there is no more data.
        assertTrue(AppDriver.pull(refresh, false));
        assertEquals(HEAD + 32, list.getAdapter().getItemCount());
        assertFalse(AppDriver.pull(refresh, false));
        assertTrue(AppDriver.texts(refresh).contains("没有更多数据了"));

        // A refresh drops everything after page 1, back to 25 items, and load-more then works
        // again from page 2.
        assertTrue(AppDriver.pull(refresh, true));
        assertEquals(HEAD + 15, list.getAdapter().getItemCount());
        assertTrue(AppDriver.pull(refresh, false));
        assertEquals(HEAD + 30, list.getAdapter().getItemCount());
    }

    /** A failed load-more or refresh ends as failed; the failed page is asked for again. */
    @Test
    public void failedPagesAreAskedForAgain() throws Exception {
        MainActivity main = AppDriver.launch();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerView);
        SmartRefreshLayout refresh = (SmartRefreshLayout) main.findViewById(R.id.refreshLayout);
        AppDriver.waitForRows(list, HEAD + 15);
        // The first page's requests finish before the server is stopped, so only the next
        // load-more meets a dead server.
        AppDriver.waitForServer();
        AppDriver.server().stop();
        assertTrue(AppDriver.pull(refresh, false));
        // The failed load-more leaves the rows as they were.
        assertEquals(HEAD + 15, list.getAdapter().getItemCount());
        AppDriver.restartServer();
        // With the server back, the next load-more brings page 2 (25 → 40), so the failed page is
        // asked for again and not skipped.
        assertTrue(AppDriver.pull(refresh, false));
        assertEquals(HEAD + 30, list.getAdapter().getItemCount());
        AppDriver.server().stop();
        assertTrue(AppDriver.pull(refresh, true));
        // A failed refresh keeps the 40 rows already shown instead of clearing them.
        assertEquals(HEAD + 30, list.getAdapter().getItemCount());
    }

    @Test
    public void bannerAndTopicPagesOpenProductsThroughTheBridge() throws Exception {
        MainActivity main = AppDriver.launch();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerView);
        // Clicking a banner page needs the ViewPager to have children, so the wait covers that as
        // well as the topic row.
        AppDriver.waitUntil(() -> AppDriver.texts(list).contains("趣教程")
                && AppDriver.find(list, ViewPager.class).getChildCount() > 0);
        AppDriver.find(list, ViewPager.class).getChildAt(0).performClick();
        ActiveActivity page = AppDriver.next(ActiveActivity.class);
        assertEquals("全场免费拿", title(page));
        // The tbs WebView wraps an android.webkit.WebView, whose Robolectric shadow records the
        // loaded URL and the registered JavaScript interfaces.
        ShadowWebView web = web(page);
        assertEquals(AppConfig.baseUrl + "page/free.html", web.getLastLoadedUrl());

        ((ActiveActivity.JsBridge) web.getJavascriptInterface("mObject")).goProductDetail("17");
        ProductDetailActivity detail = AppDriver.next(ProductDetailActivity.class);
        // ll_content becomes visible only once the detail has been filled, so the title is read
        // after that.
        AppDriver.waitUntil(() -> detail.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE);
        assertEquals("送5次 声波电动牙刷", ((TextView) detail.findViewById(R.id.title)).getText().toString());

        // Tapping the topic entry by its text opens a second ActiveActivity with its own title and
        // page.
        AppDriver.click(list, "趣教程");
        page = AppDriver.next(ActiveActivity.class);
        assertEquals("趣教程", title(page));
        assertEquals(AppConfig.baseUrl + "page/tutorial.html", web(page).getLastLoadedUrl());
    }

    private static String title(ActiveActivity page) {
        return ((TextView) page.findViewById(R.id.tv_title)).getText().toString();
    }

    private static ShadowWebView web(ActiveActivity page) {
        // The tbs view's getView gives the platform WebView, which shadowOf turns into its
        // ShadowWebView.
        return shadowOf((android.webkit.WebView) ((WebView) page.findViewById(R.id.webView)).getView());
    }
}
