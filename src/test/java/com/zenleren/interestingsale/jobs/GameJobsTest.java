package com.zenleren.interestingsale.jobs;

import static com.zenleren.interestingsale.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebView;
import com.umeng.socialize.ShareAction;
import com.zenleren.interestingsale.AppDriver;
import com.zenleren.interestingsale.R;
import com.zenleren.interestingsale.activity.CouponActivity;
import com.zenleren.interestingsale.activity.FillOrderActivity;
import com.zenleren.interestingsale.activity.GameActivity;
import com.zenleren.interestingsale.activity.MainActivity;
import com.zenleren.interestingsale.activity.ProductCouponActivity;
import com.zenleren.interestingsale.activity.ProductDetailActivity;
import com.zenleren.interestingsale.entity.SkuItem;
import com.zenleren.interestingsale.fragment.HomeFragment;
import com.zenleren.interestingsale.util.AppConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** J43: the game page's URL and data, and what the app does when the page calls mObject's methods. */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {

    private static final String GAME = AppConfig.baseUrl + "game/roshambo/index.html?data=";

    private MainActivity main;
    private ProductDetailActivity product;

    /** A coupon's game: its data; a share reloads it with the game id, a cancel says so; a win opens my coupons. */
    @After
    public void waitForServer() throws Exception {
        AppDriver.waitForServer();
    }

    @Test
    public void couponGame() throws Exception {
        openProduct("北欧陶瓷马克杯");
        product.findViewById(R.id.rl_coupon).performClick();
        RecyclerView list = (RecyclerView) AppDriver.next(ProductCouponActivity.class).findViewById(R.id.recyclerView);
        AppDriver.waitForRows(list, 3);
        View first = AppDriver.row(list, 0);
        assertEquals("马克杯专享满29减5", text(first, R.id.tv_title));
        first.findViewById(R.id.tv_use).performClick();
        login();
        AppDriver.row(list, 0).findViewById(R.id.tv_use).performClick();
        GameActivity game = AppDriver.next(GameActivity.class);
        assertEquals("石头剪刀布", text(game, R.id.tv_title));
        JSONObject data = data(game);
        assertEquals("{\"uid\":10003,\"token\":\"" + AppDriver.token()
                + "\",\"client\":\"android\",\"reward\":\"coupon\",\"coupon_id\":1}", data.toString());

        ShareAction.setTestResult(true);
        bridge(game).goShare("g42");
        AppDriver.idle();
        data.put("game_id", "g42");
        assertEquals(data.toString(), data(game).toString());
        ShareAction.setTestResult(false);
        bridge(game).goShare("g43");
        AppDriver.idle();
        assertEquals("取消了", ShadowToast.getTextOfLatestToast());
        bridge(game).goShare("g44");
        AppDriver.idle();
        assertEquals("失败没有安装微信", ShadowToast.getTextOfLatestToast());

        bridge(game).goGet();
        AppDriver.next(CouponActivity.class);
        assertTrue(game.isFinishing());
    }

    /** A free item's game (not won yet): its data; a win opens the claim form for that SKU. */
    @Test
    public void freeItemGameWon() throws Exception {
        GameActivity game = openFreeGame();
        assertEquals("{\"uid\":10003,\"token\":\"" + AppDriver.token()
                + "\",\"client\":\"android\",\"reward\":\"free\",\"free_id\":2,\"product_id\":1,\"sku_id\":102}",
                data(game).toString());
        bridge(game).goGet();
        FillOrderActivity form = AppDriver.next(FillOrderActivity.class);
        @SuppressWarnings("unchecked")
        List<SkuItem> skus = (List<SkuItem>) form.getIntent().getSerializableExtra("skuList");
        assertEquals(102, skus.get(0).sku_id);
        assertEquals(1, skus.get(0).count);
        assertEquals(2, form.getIntent().getIntExtra("free_id", 0));
        assertTrue(game.isFinishing());
    }

    /** goHome: every screen above Main closes and Main shows Home. */
    @Test
    public void gameGoesHome() throws Exception {
        GameActivity game = openFreeGame();
        main.findViewById(R.id.tab_follow).performClick();
        AppDriver.idle();
        bridge(game).goHome();
        AppDriver.idle();
        assertTrue(game.isFinishing() && product.isFinishing() && !main.isFinishing());
        assertEquals(R.id.tab_home, ((RadioGroup) main.findViewById(R.id.radio_group)).getCheckedRadioButtonId());
    }

    /** A new user: the product's "免费拿", log in, pick 樱花粉, confirm: not won yet, so the game opens. */
    private GameActivity openFreeGame() throws Exception {
        openProduct("便携保温杯500ml");
        product.findViewById(R.id.btn_buy_take).performClick();
        login();
        product.findViewById(R.id.btn_buy_take).performClick();
        AppDriver.idle();
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        AppDriver.findText(sheet, "樱花粉").performClick();
        sheet.findViewById(R.id.rl_ensure).performClick();
        AppDriver.waitUntil(() -> shadowOf(AppDriver.app()).peekNextStartedActivity() != null);
        return AppDriver.next(GameActivity.class);
    }

    /** A new user logs in on the login screen the app opened; the screens it started are dropped. */
    private static void login() throws Exception {
        AppDriver.loginByPhone("13912340003");
        while (AppDriver.nextIntent() != null) {
            // the location permission request of the login screen
        }
    }

    /** Home tab: scrolls the feed to the product and taps it. */
    private void openProduct(final String name) throws Exception {
        main = AppDriver.launch();
        final RecyclerView home = (RecyclerView) AppDriver.tabView(main, HomeFragment.class, R.id.recyclerView);
        final View[] card = new View[1];
        // the products are in before the feed scrolls: a layout that adds them would otherwise move
        // the focus, which the window gives the list (target SDK 27, not in touch mode here)
        AppDriver.waitUntil(() -> home.getAdapter().getItemCount() > 10);
        AppDriver.waitUntil(() -> {
            for (int i = 0; i < home.getChildCount(); i++) {
                TextView title = (TextView) home.getChildAt(i).findViewById(R.id.title);
                if (title != null && name.equals(title.getText().toString())) {
                    card[0] = home.getChildAt(i);
                    return true;
                }
            }
            home.scrollBy(0, 200);
            return false;
        });
        card[0].performClick();
        product = AppDriver.next(ProductDetailActivity.class);
        AppDriver.waitForServer();
        AppDriver.idle();
    }

    /** The object the page reaches as mObject. */
    private static GameActivity.JsBridge bridge(GameActivity game) {
        android.webkit.WebView web = (android.webkit.WebView) ((WebView) game.findViewById(R.id.webView)).getView();
        return (GameActivity.JsBridge) shadowOf(web).getJavascriptInterface("mObject");
    }

    /** The data the loaded game URL carries. */
    private static JSONObject data(Activity game) throws Exception {
        String url = ((WebView) game.findViewById(R.id.webView)).getUrl();
        assertTrue(url, url.startsWith(GAME));
        return new JSONObject(url.substring(GAME.length()));
    }
}
