package com.zenleren.interestingsale.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.androidkun.xtablayout.XTabLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.zenleren.interestingsale.AppDriver;
import com.zenleren.interestingsale.R;
import com.zenleren.interestingsale.activity.MainActivity;
import com.zenleren.interestingsale.activity.ProductDetailActivity;
import com.zenleren.interestingsale.activity.StoreActivity;
import com.zenleren.interestingsale.fragment.FollowFragment;
import com.zenleren.interestingsale.util.RequestBuilder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** J44–J46: the Follow tab's pages: my follows, the award feed, the official messages. */
@RunWith(RobolectricTestRunner.class)
public class FollowTabTest {

    private MainActivity main;

    /** J44: logged out the page asks to log in; after login it lists products and shops, 10 a page. */
    @After
    public void waitForServer() throws Exception {
        AppDriver.waitForServer();
    }

    @Test
    public void myFollowsAfterLogin() throws Exception {
        openFollow();
        select(0);
        View page = page(0);
        assertFalse(page.findViewById(R.id.refreshLayout).isShown());
        TextView login = (TextView) page.findViewById(R.id.tv_login);
        assertTrue(login.isShown());
        login.performClick();
        AppDriver.loginByPhone("13800138000");
        AppDriver.comeBack(main);

        RecyclerView list = (RecyclerView) page.findViewById(R.id.recyclerView);
        AppDriver.waitForRows(list, 10);
        assertTrue(list.isShown());
        List<String> product = AppDriver.texts(AppDriver.row(list, 0));
        assertTrue(product.get(0).startsWith("关注于 ") && product.get(product.size() - 1).startsWith("销量："));
        SmartRefreshLayout more = (SmartRefreshLayout) page.findViewById(R.id.refreshLayout);
        AppDriver.pull(more, false);
        AppDriver.waitForRows(list, 11);
        List<String> shop = AppDriver.texts(AppDriver.row(list, 10));
        assertEquals(Arrays.asList("潮流服饰铺", "商品数量：5"), shop.subList(1, 3));

        AppDriver.row(list, 0).performClick();
        assertEquals(1, AppDriver.started(ProductDetailActivity.class).getIntExtra("productId", 0));
        AppDriver.row(list, 10).performClick();
        assertEquals(2, AppDriver.started(StoreActivity.class).getIntExtra("shopId", 0));

        // the end reached, two more followed elsewhere: back here, page 1 again and more to load
        assertTrue(AppDriver.pull(more, false));
        assertFalse(AppDriver.pull(more, false));
        for (int productId : new int[]{3, 4}) {
            AppDriver.api().addFollow(RequestBuilder.create(AppDriver.app()).put("type", 2)
                    .put("product_id", productId).build()).execute();
        }
        AppDriver.comeBack(main);
        AppDriver.waitForRows(list, 10);
        assertTrue(AppDriver.pull(more, false));
        AppDriver.waitForRows(list, 13);
    }

    /** J45: the default page, logged out: recent winners, 10 a page, reloaded when it shows again. */
    @Test
    public void awardFeed() throws Exception {
        openFollow();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        View page = page(1);
        RecyclerView list = (RecyclerView) page.findViewById(R.id.recyclerView);
        AppDriver.waitForRows(list, 10);
        List<String> first = AppDriver.texts(AppDriver.row(list, 0));
        assertEquals("晴天 免费拿到了", first.get(0));
        assertEquals("3分钟前", first.get(1));
        AppDriver.waitForServer(); // the page asks for page 1 twice (created, then shown)
        AppDriver.idle();
        AppDriver.pull((SmartRefreshLayout) page.findViewById(R.id.refreshLayout), false);
        AppDriver.waitForRows(list, 12);

        select(2);
        select(1);
        AppDriver.waitForRows(list, 10);
        AppDriver.row(list, 2).performClick();
        assertEquals(17, AppDriver.started(ProductDetailActivity.class).getIntExtra("productId", 0));
    }

    /** J46: the official messages, logged out, 10 a page, appended; from page 1 again when shown anew. */
    @Test
    public void officialMessages() throws Exception {
        openFollow();
        select(2);
        View page = page(2);
        RecyclerView list = (RecyclerView) page.findViewById(R.id.recyclerView);
        AppDriver.waitForRows(list, 10);
        List<String> first = AppDriver.texts(AppDriver.row(list, 0));
        assertEquals("免费拿活动升级啦", first.get(0));
        assertEquals("即日起全场商品都能免费拿，挑战成功即可包邮到家。", first.get(2));
        AppDriver.pull((SmartRefreshLayout) page.findViewById(R.id.refreshLayout), false);
        AppDriver.waitForRows(list, 12);
        assertEquals("欢迎来到趣特卖", AppDriver.texts(AppDriver.row(list, 11)).get(0));

        select(0); // the pager drops this page and builds it again: from page 1
        select(2);
        RecyclerView rebuilt = (RecyclerView) page(2).findViewById(R.id.recyclerView);
        AppDriver.waitForRows(rebuilt, 10);
        assertEquals("免费拿活动升级啦", AppDriver.texts(AppDriver.row(rebuilt, 0)).get(0));
    }

    /** J44-J46: a page that fails to load ends the load-more, and the next load-more asks for it again. */
    @Test
    public void failedPagesAreAskedForAgain() throws Exception {
        openFollow();
        select(0);
        page(0).findViewById(R.id.tv_login).performClick();
        AppDriver.loginByPhone("13800138000");
        AppDriver.comeBack(main);
        int[] rows = {11, 12, 12};
        for (int tab = 0; tab < 3; tab++) {
            select(tab);
            RecyclerView list = (RecyclerView) page(tab).findViewById(R.id.recyclerView);
            SmartRefreshLayout more = (SmartRefreshLayout) page(tab).findViewById(R.id.refreshLayout);
            AppDriver.waitForRows(list, 10);
            AppDriver.waitForServer();
            AppDriver.server().stop();
            assertTrue(AppDriver.pull(more, false));
            AppDriver.restartAndLogIn("13800138000");
            assertTrue(AppDriver.pull(more, false));
            AppDriver.waitForRows(list, rows[tab]);
        }
    }

    private void openFollow() throws Exception {
        main = AppDriver.launch();
        main.findViewById(R.id.tab_follow).performClick();
        AppDriver.idle();
        assertEquals(Arrays.asList("我的关注", "获奖动态", "官方消息"),
                AppDriver.texts(main.findViewById(R.id.tabLayout)));
    }

    /** Taps the tab; the pager's page change runs to its end, as the frames that draw it would. */
    private void select(int tab) {
        ((XTabLayout) main.findViewById(R.id.tabLayout)).getTabAt(tab).select();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        pager.computeScroll(); // at its end
        pager.computeScroll(); // then done: the pages out of reach go
        AppDriver.idle();
    }

    /** The view of the Follow tab's page at this position. */
    private View page(int position) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FollowFragment) {
                return f.getChildFragmentManager()
                        .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position).getView();
            }
        }
        throw new AssertionError("no Follow tab");
    }
}
