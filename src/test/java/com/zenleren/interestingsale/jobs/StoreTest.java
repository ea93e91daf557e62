/*
 * Robolectric tests of a shop's screen, reached through a product's detail screen. Before each
 * test the app is launched, the product is opened from the home list, and the run waits for the
 * detail content. openStore then calls goStore, takes the next started StoreActivity and waits
 * until its content is shown. The tests check the shop's info, its coupon strip, the paged product
 * grid (including a page that fails while the server is stopped), leaving before the info arrives,
 * and following the shop across two store screens.
 */
package com.zenleren.interestingsale.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.zenleren.interestingsale.AppDriver;
import com.zenleren.interestingsale.R;
import com.zenleren.interestingsale.activity.ProductDetailActivity;
import com.zenleren.interestingsale.activity.StoreActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** J13 a shop's page with its paged products, J14 following and unfollowing the shop. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    /**
     * Detail screen opened before each test; every store screen in these tests is started from it
     * through goStore.
     */
    private ProductDetailActivity detail;

    @Before
    public void openProduct() throws Exception {
        RecyclerView home = (RecyclerView) AppDriver.launch().findViewById(R.id.recyclerView);
        AppDriver.waitUntil(() -> AppDriver.texts(home).contains("便携保温杯500ml"));
        AppDriver.click(home, "便携保温杯500ml");
        detail = AppDriver.next(ProductDetailActivity.class);
        AppDriver.waitUntil(() -> detail.findViewById(R.id.ll_content).isShown());
    }

    @After
    public void waitForServer() throws Exception {
        AppDriver.waitForServer();
    }

    @Test
    public void storeShowsItsInfoCouponsAndPagedProducts() throws Exception {
        StoreActivity store = openStore();
        RecyclerView grid = (RecyclerView) store.findViewById(R.id.recyclerView2);
        // The grid's first page (20 products) and the 4-coupon strip fill separately, so both
        // counts are waited on.
        AppDriver.waitUntil(() -> grid.getAdapter().getItemCount() == 20
                && ((RecyclerView) store.findViewById(R.id.recyclerView1)).getAdapter().getItemCount() == 4);
        assertTrue(AppDriver.texts(store.getWindow().getDecorView()).containsAll(Arrays.asList("趣味生活馆", "商品数量：21",
                "关注", "￥5", "满29元可用", "领取后30天内有效", "便携保温杯500ml", "￥39.90", "已售2356", "免费拿", "北欧陶瓷马克杯",
                "去购买")));

        SmartRefreshLayout more = (SmartRefreshLayout) store.findViewById(R.id.refreshLayout);
        // One pull adds the 21st product, matching the count the shop shows. A second pull still
        // reports true, and the third reports false.
        assertTrue(AppDriver.pull(more, false));
        assertEquals(21, grid.getAdapter().getItemCount());
        assertTrue(AppDriver.texts(grid).contains("多肉植物盆栽"));
        assertTrue(AppDriver.pull(more, false));
        assertFalse(AppDriver.pull(more, false));

        AppDriver.click(grid, "北欧陶瓷马克杯");
        // The started intent must carry the clicked product's id, 2. A missing extra would read as
        // the default 0.
        assertEquals(2, AppDriver.nextIntent().getIntExtra("productId", 0));
    }

    /** A page that fails to load (no network) ends the pull, and the next pull asks for it again. */
    @Test
    public void failedPageIsAskedAgain() throws Exception {
        StoreActivity store = openStore();
        RecyclerView grid = (RecyclerView) store.findViewById(R.id.recyclerView2);
        AppDriver.waitForRows(grid, 20);
        SmartRefreshLayout more = (SmartRefreshLayout) store.findViewById(R.id.refreshLayout);
        // With the server stopped, the pull's page request fails but the pull still ends with
        // true.
        AppDriver.server().stop();
        assertTrue(AppDriver.pull(more, false));
        AppDriver.restartServer();
        assertTrue(AppDriver.pull(more, false));
        // The 21st product arriving on this pull shows that the failed page was asked for again.
        assertEquals(21, grid.getAdapter().getItemCount());
    }

    /** Leaving the store before its info arrives. */
    @Test
    public void leavingBeforeTheInfoArrives() throws Exception {
        detail.goStore(null);
        // The store screen is opened and left before its info request is answered.
        StoreActivity screen = AppDriver.openAndLeave(StoreActivity.class);
        AppDriver.waitForServer();
        AppDriver.idle();
        // The late reply must leave the shop name empty on the left screen.
        assertEquals("", AppDriver.text(screen, R.id.shop_name));
    }

    @Test
    public void followAndUnfollowTheStore() throws Exception {
        StoreActivity store = openStore();
        AppDriver.waitForServer(); // its follow state (关注) is in before the tap, not after
        // A tap before any login. Only the tap after loginByPhone turns the follow on.
        store.findViewById(R.id.tv_follow).performClick();
        AppDriver.loginByPhone("13912345678");
        store.findViewById(R.id.tv_follow).performClick();
        AppDriver.waitForToast("已关注");
        assertEquals("已关注", followText(store));

        StoreActivity again = openStore();
        // A new store screen reads its follow state from the server, which arrives after the
        // content is shown, so the test waits for it.
        AppDriver.waitUntil(() -> followText(again).equals("已关注"));
        again.findViewById(R.id.tv_follow).performClick();
        AppDriver.waitForToast("已取消关注");
        assertEquals("关注", followText(again));
    }

    private StoreActivity openStore() throws Exception {
        detail.goStore(null);
        StoreActivity store = AppDriver.next(StoreActivity.class);
        AppDriver.waitUntil(() -> store.findViewById(R.id.ll_content).isShown());
        return store;
    }

    private static String followText(StoreActivity store) {
        return ((TextView) store.findViewById(R.id.tv_follow)).getText().toString();
    }
}
