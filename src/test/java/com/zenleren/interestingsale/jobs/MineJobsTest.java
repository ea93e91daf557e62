/*
 * Robolectric tests of the Mine tab's coupon, reward and balance entries, run against the test
 * server. AppDriver.openFromMine launches the app, taps the entry, logs in with the given phone
 * and returns the screen the entry opens. The coupon and reward screens hold one list per
 * ViewPager page; list finds the fragment of a page by the "android:switcher:<pager
 * id>:<position>" tag that FragmentPagerAdapter gives it. Paging is driven by scrolling a list far
 * past its end, and failures are made by stopping the server and restarting it with
 * AppDriver.restartAndLogIn.
 */
package com.zenleren.interestingsale.jobs;

import static com.zenleren.interestingsale.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.androidkun.xtablayout.XTabLayout;
import com.zenleren.interestingsale.AppDriver;
import com.zenleren.interestingsale.R;
import com.zenleren.interestingsale.activity.CouponActivity;
import com.zenleren.interestingsale.activity.FillOrderActivity;
import com.zenleren.interestingsale.activity.MainActivity;
import com.zenleren.interestingsale.activity.OrderDetailActivity;
import com.zenleren.interestingsale.activity.ProductDetailActivity;
import com.zenleren.interestingsale.activity.RewardActivity;
import com.zenleren.interestingsale.activity.StoreActivity;
import com.zenleren.interestingsale.adapter.CouponAdapter;
import com.zenleren.interestingsale.entity.SkuItem;
import com.zenleren.interestingsale.fragment.MineFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** J33 my coupons, J34 my rewards, J49 balance: entries of the Mine tab. */
@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {

    /**
     * Phone number the seeded user logs in with in every test here.
     */
    private static final String DEMO = "13800138000";

    /** J33: tabs by status, the unused tab 10 a page; a usable coupon opens its shop or its product. */
    @After
    public void waitForServer() throws Exception {
        // Each test ends only after AppDriver.waitForServer returns.
        AppDriver.waitForServer();
    }

    @Test
    public void couponsByTabPaged() throws Exception {
        // The entry is tapped, login with DEMO is done when asked, and the coupon screen is
        // returned.
        CouponActivity coupons = AppDriver.openFromMine(AppDriver.launch(), R.id.tv_coupon, DEMO, CouponActivity.class);
        assertEquals("我的优惠券", text(coupons, R.id.tv_title));
        RecyclerView unused = list(coupons, 0);
        // The unused tab's first page is 10 coupons.
        AppDriver.waitForRows(unused, 10);
        List<String> texts = AppDriver.texts(unused);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("满99减10", "满99元可用", "立即使用")));
        // A 100000 px scroll reaches the end wherever it starts, which asks for page 2; page 2
        // holds one coupon, giving 11.
        unused.scrollBy(0, 100000);
        AppDriver.waitForRows(unused, 11);
        // A further scroll to the end gets the "没有更多了" toast and the count stays at 11.
        unused.scrollBy(0, 100000);
        AppDriver.waitForToast("没有更多了");
        assertEquals(11, unused.getAdapter().getItemCount());

        for (int i = 10; i >= 0; i--) { // back up row by row: a reused row shows its coupon's minimum or none
            View desc = AppDriver.row(unused, i).findViewById(R.id.tv_desc);
            // The rule each bound row keeps: tv_desc is shown exactly when the adapter's coupon at
            // that index has getReach() above 0.
            assertEquals(((CouponAdapter) unused.getAdapter()).getItems().get(i).getReach() > 0, desc.isShown());
        }
        AppDriver.row(unused, 0).findViewById(R.id.tv_use).performClick();
        // Coupon 0 opens a store screen with shopId 1.
        assertEquals(1, AppDriver.started(StoreActivity.class).getIntExtra("shopId", 0));
        AppDriver.row(unused, 3).findViewById(R.id.tv_use).performClick();
        // Coupon 3 opens a product screen with productId 5.
        assertEquals(5, AppDriver.started(ProductDetailActivity.class).getIntExtra("productId", 0));

        XTabLayout tabs = (XTabLayout) coupons.findViewById(R.id.tabLayout);
        tabs.getTabAt(1).select();
        AppDriver.waitForRows(list(coupons, 1), 3);
        texts = AppDriver.texts(list(coupons, 1));
        // The second tab lists a coupon without the "立即使用" button text.
        assertTrue(texts.contains("满99减10") && !texts.contains("立即使用"));
        tabs.getTabAt(2).select();
        AppDriver.waitForRows(list(coupons, 2), 2);
        // The third tab's rows appear only once that tab is selected, which loads its first page.
        assertTrue(AppDriver.texts(list(coupons, 2)).contains("坚果专享满90减20"));
    }

    /** J33: a coupon page that fails to load is asked for again by the next scroll to the end. */
    @Test
    public void failedCouponPageIsAskedForAgain() throws Exception {
        CouponActivity coupons = AppDriver.openFromMine(AppDriver.launch(), R.id.tv_coupon, DEMO, CouponActivity.class);
        RecyclerView unused = list(coupons, 0);
        AppDriver.waitForRows(unused, 10);
        // Page 1's requests finish before the server stops, so only the page 2 request fails.
        AppDriver.waitForServer();
        AppDriver.server().stop();
        unused.scrollBy(0, 100000);
        // Waits and idles so the failed reply for page 2 has been handled before the server comes
        // back.
        AppDriver.waitForServer();
        AppDriver.idle();
        AppDriver.restartAndLogIn(DEMO);
        // Moving off the end first lets the next big scroll reach the end again and ask for the
        // page once more.
        unused.scrollBy(0, -100);
        unused.scrollBy(0, 100000);
        // The retried page 2 brings the eleventh coupon.
        AppDriver.waitForRows(unused, 11);
    }

    /** J34: share a won item, claim it; it then leaves 未领取 and heads 领取记录. */
    @Test
    public void claimAndShowRewards() throws Exception {
        RewardActivity rewards = AppDriver.openFromMine(AppDriver.launch(), R.id.tv_reward, DEMO, RewardActivity.class);
        RecyclerView unclaimed = list(rewards, 0);
        AppDriver.waitForRows(unclaimed, 3);
        AppDriver.waitForServer(); // the 领取记录 tab's first page is in before the claim, not after
        // After the loop the list holds only the first page's 3 rewards.
        for (int i = 0; i < 2; i++) { // the end: page 2 is empty, then no more is asked
            unclaimed.scrollBy(0, 100000);
            AppDriver.waitForServer();
        }
        assertEquals(3, unclaimed.getAdapter().getItemCount());
        View first = AppDriver.row(unclaimed, 0);
        // The claim deadline text reads "请在…前领取".
        assertTrue(text(first, R.id.tv_desc).matches("请在.+前领取"));
        assertEquals("领取", text(first, R.id.btn_get));
        // The reward's spec text is kept so it can be found again in the claimed tab.
        String spec = text(first, R.id.tv_sku);
        first.findViewById(R.id.tv_share).performClick();
        // Sharing starts no screen.
        assertNull(AppDriver.nextIntent());

        first.findViewById(R.id.btn_get).performClick();
        final FillOrderActivity form = AppDriver.next(FillOrderActivity.class);
        @SuppressWarnings("unchecked")
        List<SkuItem> skus = (List<SkuItem>) form.getIntent().getSerializableExtra("skuList");
        // The claim sends exactly one SKU with count 1 and the reward's free_id 1 to the order
        // form.
        assertEquals(1, skus.size());
        assertEquals(1, skus.get(0).count);
        assertEquals(1, form.getIntent().getIntExtra("free_id", 0));
        // The order button is pressed only after the form's bottom bar is shown.
        AppDriver.waitUntil(() -> form.findViewById(R.id.rl_bottom).isShown());
        form.findViewById(R.id.buyOrTake).performClick();
        AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        int orderId = AppDriver.started(OrderDetailActivity.class).getIntExtra("orderId", 0);
        assertTrue(form.isFinishing());

        // Back on the rewards screen the unclaimed list reloads: 3 rows become 2 and the claimed
        // spec is gone.
        AppDriver.comeBack(rewards);
        AppDriver.waitForRows(unclaimed, 2);
        assertFalse(AppDriver.texts(unclaimed).contains(spec));
        ((XTabLayout) rewards.findViewById(R.id.tabLayout)).getTabAt(1).select();
        RecyclerView claimed = list(rewards, 1);
        // The claimed reward heads the second tab, showing the order number and a "去看看" button.
        AppDriver.waitForRows(claimed, 3);
        View top = AppDriver.row(claimed, 0);
        assertEquals(spec, text(top, R.id.tv_sku));
        assertTrue(text(top, R.id.tv_desc).startsWith("订单号："));
        assertEquals("去看看", text(top, R.id.btn_get));
        top.findViewById(R.id.btn_get).performClick();
        // "去看看" opens the same order the claim created.
        assertEquals(orderId, AppDriver.started(OrderDetailActivity.class).getIntExtra("orderId", 0));
    }

    /** J49: the balance entry only says it is coming, logged out too. */
    @Test
    public void balanceIsComingSoon() throws Exception {
        MainActivity main = AppDriver.launch();
        // No login is done first, so the entry works while logged out.
        main.findViewById(R.id.tab_mine).performClick();
        AppDriver.idle();
        AppDriver.tabView(main, MineFragment.class, R.id.tv_balance).performClick();
        assertEquals("敬请期待~", ShadowToast.getTextOfLatestToast());
        // Only a toast shows; no screen is started.
        assertNull(AppDriver.nextIntent());
    }

    /** The list of the screen's pager page at this position. */
    private static RecyclerView list(FragmentActivity activity, int position) {
        // Pager fragments are found by their "android:switcher:<pager id>:<position>" tag, then
        // their list by id.
        return (RecyclerView) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position)
                .getView().findViewById(R.id.recyclerView);
    }
}
