/*
 * Robolectric tests that drive the app from its home list to a product's detail screen and check
 * what it shows and sends against the test server's data. Before each test the home list is
 * launched and waited on until the product row is in it, and after each test the run waits on the
 * server. openProduct clicks that row, takes the next started ProductDetailActivity and waits
 * until its content is visible, so tests can reopen a fresh detail screen at any point. The
 * sharing test wraps the WeChat SDK in a recording proxy before any share, then checks the
 * recorded requests in the order they were sent.
 */
package com.zenleren.interestingsale.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.zenleren.interestingsale.AppDriver;
import com.zenleren.interestingsale.R;
import com.zenleren.interestingsale.activity.AllCommentActivity;
import com.zenleren.interestingsale.activity.ProductCouponActivity;
import com.zenleren.interestingsale.activity.ProductDetailActivity;
import com.zenleren.interestingsale.activity.StoreActivity;
import com.zenleren.interestingsale.util.WxShareHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** J9 a product, J10 following it, J11 its comments, J12 product and shop coupons, J15 sharing cards. */
@RunWith(RobolectricTestRunner.class)
public class ProductTest {

    /**
     * Home list, set anew before each test; openProduct clicks its product row every time it is
     * called.
     */
    private RecyclerView home;

    @Before
    public void openHome() throws Exception {
        home = (RecyclerView) AppDriver.launch().findViewById(R.id.recyclerView);
        // Clicking by text needs the row to be bound, so the test only starts once the row's text
        // is in the list.
        AppDriver.waitUntil(() -> AppDriver.texts(home).contains("便携保温杯500ml"));
    }

    @After
    public void waitForServer() throws Exception {
        // Runs after every test, so the next test starts only after this call returns.
        AppDriver.waitForServer();
    }

    @Test
    public void productDetailShowsTheServerProduct() throws Exception {
        ProductDetailActivity detail = openProduct();
        // The latest dialog must be closed once the content is visible.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(AppDriver.texts(detail.getWindow().getDecorView()).containsAll(Arrays.asList("[3 pictures]",
                "￥39.90", "￥69.00", "送3次 便携保温杯500ml", "满99减10", "满199减20", "商品评价(12)", "小橘子",
                "保温效果很好，早上装的热水下午还是烫的", "象牙白", "阿宝", "趣味生活馆", "商品数量：21", "关注", "立即购买", "免费拿")));

        TextView winner = (TextView) detail.findViewById(R.id.tv_desc);
        // The notice text cycles on the main looper's clock. The first name appears, the float is
        // gone after 5 s, and after 5 s more a second name is shown, so the cycle is traced at 0,
        // 5 and 10 s.
        AppDriver.waitUntil(() -> winner.getText().toString().startsWith("晴天 "));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, detail.findViewById(R.id.rl_float).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(winner.isShown());
        assertTrue(winner.getText().toString().startsWith("木木 "));

        // showCustom takes a view it does not need here, so null is passed, and its result is read
        // from the latest alert dialog.
        detail.showCustom(null);
        assertEquals("客服微信号：demo_service", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** Leaving before the server answers: no winner notice starts on the closed screen. */
    @Test
    public void leavingBeforeTheRepliesStartsNoWinnerNotice() throws Exception {
        AppDriver.click(home, "便携保温杯500ml");
        // The screen is opened and left at once, before the server has answered its requests.
        ProductDetailActivity screen = AppDriver.openAndLeave(ProductDetailActivity.class);
        AppDriver.waitForServer();
        // 11 s is past the 10 s notice cycle seen above, so a notice started by the late replies
        // would have shown by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(View.GONE, screen.findViewById(R.id.rl_float).getVisibility());
    }

    @Test
    public void followAndUnfollowTheProduct() throws Exception {
        ProductDetailActivity detail = openProduct();
        // This first tap comes before any login. Only after loginByPhone does a second tap turn
        // the follow on.
        detail.findViewById(R.id.tv_follow).performClick();
        AppDriver.loginByPhone("13912345678");
        detail.findViewById(R.id.tv_follow).performClick();
        AppDriver.waitForToast("已关注");
        assertEquals("已关注", followText(detail));

        // goHome finishes the screen, so the reopened screen at the next step gets its follow
        // state from the server rather than from this one.
        detail.goHome(null);
        assertTrue(detail.isFinishing());
        detail = openProduct();
        assertEquals("已关注", followText(detail));
        detail.findViewById(R.id.tv_follow).performClick();
        AppDriver.waitForToast("已取消关注");
        assertEquals("关注", followText(detail));
        // A third, fresh screen confirms that the unfollow was kept by the server.
        assertEquals("关注", followText(openProduct()));
    }

    @Test
    public void allCommentsPageAndTheFreeItemShowOffs() throws Exception {
        ProductDetailActivity detail = openProduct();
        detail.findViewById(R.id.all_comment).performClick();
        AllCommentActivity all = AppDriver.next(AllCommentActivity.class);
        RecyclerView rows = (RecyclerView) all.findViewById(R.id.recyclerView);
        // The first page holds 10 comments. One pull brings the total to 12. The second pull still
        // reports true with no new rows, and the third reports false, so pulling stops after the
        // last page.
        AppDriver.waitUntil(() -> rows.getAdapter().getItemCount() == 10);
        assertTrue(AppDriver.texts(all.getWindow().getDecorView()).containsAll(Arrays.asList("评价", "小橘子",
                "保温效果很好，早上装的热水下午还是烫的", "象牙白")));
        SmartRefreshLayout more = (SmartRefreshLayout) all.findViewById(R.id.refreshLayout);
        assertTrue(AppDriver.pull(more, false));
        assertEquals(12, rows.getAdapter().getItemCount());
        assertTrue(AppDriver.pull(more, false));
        assertFalse(AppDriver.pull(more, false));
        assertEquals(12, rows.getAdapter().getItemCount());

        // Tapping free_get opens a second AllCommentActivity, listing 4 show-off posts instead of
        // comments.
        detail.findViewById(R.id.free_get).performClick();
        AllCommentActivity shows = AppDriver.next(AllCommentActivity.class);
        RecyclerView showRows = (RecyclerView) shows.findViewById(R.id.recyclerView);
        AppDriver.waitUntil(() -> showRows.getAdapter().getItemCount() == 4);
        assertTrue(AppDriver.texts(shows.getWindow().getDecorView()).containsAll(Arrays.asList("免费拿晒单", "小橘子",
                "木木")));
    }

    @Test
    public void productCouponsThenTheShopsHeldCoupons() throws Exception {
        ProductDetailActivity detail = openProduct();
        detail.findViewById(R.id.rl_coupon).performClick();
        RecyclerView rows = (RecyclerView) AppDriver.next(ProductCouponActivity.class).findViewById(R.id.recyclerView);
        AppDriver.waitUntil(() -> rows.getAdapter().getItemCount() == 2);
        List<String> texts = AppDriver.texts(rows);
        assertTrue(texts.containsAll(Arrays.asList("满99减10", "满99元可用", "满199减20", "满199元可用", "领取后30天内有效",
                "挑战猜拳游戏获胜即可获得")));
        // Each of the two coupons has its own win button, so the text appears exactly twice.
        assertEquals(2, Collections.frequency(texts, "立即赢取"));
        AppDriver.click(rows, "立即赢取");
        // Tapping a win button while logged out leads to a phone login.
        AppDriver.loginByPhone("13800138000");

        detail.goStore(null);
        RecyclerView strip = (RecyclerView) AppDriver.next(StoreActivity.class).findViewById(R.id.recyclerView1);
        AppDriver.waitUntil(() -> strip.getAdapter().getItemCount() == 4);
        // The strip holds 4 shop coupons. Tapping one by its spending limit opens the shop's
        // coupon list.
        AppDriver.click(strip, "满29元可用");
        RecyclerView shopRows = (RecyclerView) AppDriver.next(ProductCouponActivity.class).findViewById(R.id.recyclerView);
        AppDriver.waitUntil(() -> shopRows.getAdapter().getItemCount() == 4);
        // A RecyclerView binds only the rows on screen, so the last row is scrolled in and the
        // layout is let run before its texts are read.
        shopRows.scrollToPosition(3);
        AppDriver.idle();
        assertTrue(AppDriver.texts(shopRows).containsAll(Arrays.asList("马克杯专享满29减5", "台灯专享满80减15", "已拥有")));
        assertFalse(AppDriver.texts(shopRows).contains("立即赢取"));
    }

    @Test
    public void productAndShopAreSharedAsMiniProgramCards() throws Exception {
        // Recording must start before the screen shares, so that the helper's SDK is already
        // replaced when doShare sends.
        List<BaseReq> sent = recordWeChatRequests();
        ProductDetailActivity detail = openProduct();
        detail.doShare(null);
        // Requests are kept in send order, so index 0 is the product card and index 1 is the store
        // card.
        assertCard(sent.get(0), "pages/product/detail?product_id=1", "便携保温杯500ml");

        detail.goStore(null);
        StoreActivity store = AppDriver.next(StoreActivity.class);
        // The store shares only after its content is shown.
        AppDriver.waitUntil(() -> store.findViewById(R.id.ll_content).isShown());
        store.doShare(null);
        assertCard(sent.get(1), "/pages/business/business?shop_id=1", "我发现了一个很好的店铺@趣味生活馆，推荐给你！");
    }

    private ProductDetailActivity openProduct() throws Exception {
        AppDriver.click(home, "便携保温杯500ml");
        ProductDetailActivity detail = AppDriver.next(ProductDetailActivity.class);
        AppDriver.waitUntil(() -> detail.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE);
        return detail;
    }

    private static String followText(ProductDetailActivity detail) {
        return ((TextView) detail.findViewById(R.id.tv_follow)).getText().toString();
    }

    /** Records what the app hands to the WeChat SDK, which still handles it (here: no WeChat, false). */
    private static List<BaseReq> recordWeChatRequests() throws Exception {
        // Reads the private api field of the helper returned by getInstance and swaps in a dynamic
        // IWXAPI proxy. The proxy appends each sendReq argument to the returned list.
        List<BaseReq> sent = new ArrayList<>();
        Field field = WxShareHelper.class.getDeclaredField("api");
        field.setAccessible(true);
        WxShareHelper helper = WxShareHelper.getInstance(AppDriver.app());
        IWXAPI sdk = (IWXAPI) field.get(helper);
        field.set(helper, Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) {
                        sent.add((BaseReq) args[0]);
                    }
                    // Every call, sendReq included, is still passed on to the real SDK, and the
                    // SDK's own return value is given back.
                    return method.invoke(sdk, args);
                }));
        return sent;
    }

    private static void assertCard(BaseReq sent, String path, String title) {
        // The cast fails the test if the share sent any other request type.
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent;
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals(path, ((WXMiniProgramObject) req.message.mediaObject).path);
        assertEquals(title, req.message.title);
        // The card must carry a non-empty thumbnail, and checkArgs must accept the whole request.
        assertTrue(req.message.thumbData.length > 0);
        assertTrue(req.checkArgs());
    }
}
