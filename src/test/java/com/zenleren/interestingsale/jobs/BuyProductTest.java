/*
 * Tests the product detail's spec sheet and what each of its confirms leads to: adding to the
 * cart, buying now, taking or claiming a free item, and an order form with no address or coupons.
 * Each test opens a product from a tab's list and taps a buy button. It logs in by phone when
 * asked, then reopens the sheet with openSheet and picks specs by their text. confirm waits for
 * the sheet to close after the server's reply and takes the activity it started. Results are
 * checked on screen and, where the screen cannot show it, through the server API.
 */
package com.zenleren.interestingsale.jobs;

import static com.zenleren.interestingsale.AppDriver.click;
import static com.zenleren.interestingsale.AppDriver.text;
import static com.zenleren.interestingsale.AppDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zenleren.interestingsale.AppDriver;
import com.zenleren.interestingsale.R;
import com.zenleren.interestingsale.activity.FillOrderActivity;
import com.zenleren.interestingsale.activity.GameActivity;
import com.zenleren.interestingsale.activity.MainActivity;
import com.zenleren.interestingsale.activity.OrderDetailActivity;
import com.zenleren.interestingsale.activity.ProductDetailActivity;
import com.zenleren.interestingsale.entity.ProductDetail;
import com.zenleren.interestingsale.fragment.CartFragment;
import com.zenleren.interestingsale.fragment.HomeFragment;
import com.zenleren.interestingsale.util.RequestBuilder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** J16-J18, J24: the product's spec sheet, to the cart, to the order form, to a free item. */
@RunWith(RobolectricTestRunner.class)
public class BuyProductTest {

    @After
    public void waitForServer() throws Exception {
        // Lets replies still in flight finish before the next test.
        AppDriver.waitForServer();
    }

    @Test
    public void addToCart() throws Exception {
        MainActivity main = AppDriver.launch();
        ProductDetailActivity detail = openProduct(main, HomeFragment.class, "硅藻泥吸水地垫");
        detail.findViewById(R.id.btn_buy_incar).performClick();
        // The first tap while logged out leads to phone login, so the sheet is opened again
        // afterwards.
        AppDriver.loginByPhone("13912340016");
        View sheet = openSheet(detail, R.id.btn_buy_incar);
        // Before any pick, the spec line lists the attribute names still to choose.
        assertEquals("请选择：尺寸 颜色", text(sheet, R.id.spec));
        click(sheet, "50x80cm");
        click(sheet, "米色");
        click(sheet, "+");
        click(sheet, "+");
        // Each picked value is followed by a space, hence the trailing space.
        assertEquals("已选：50x80cm 米色 ", text(sheet, R.id.spec));
        assertEquals("￥49.00", text(sheet, R.id.price));
        // Two + taps raise the count from 1 to 3, while the price stays the chosen SKU's unit
        // price.
        assertEquals("3", text(sheet, R.id.tv_number));
        // Read before confirming, since the latest dialog may change once the confirm is handled.
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(sheet, "确定");
        AppDriver.waitForToast("加入购物车成功");
        assertFalse(dialog.isShowing());

        main.findViewById(R.id.tab_shopcar).performClick();
        final View cart = AppDriver.fragmentView(main, CartFragment.class);
        // The cart lists the line under its shop with the spec values, unit price and count.
        AppDriver.waitUntil(() -> texts(cart).containsAll(Arrays.asList("趣味生活馆", "硅藻泥吸水地垫", "50x80cm 米色", "￥49.00", "3")));
    }

    @Test
    public void buyNow() throws Exception {
        MainActivity main = AppDriver.launch();
        ProductDetailActivity detail = openProduct(main, HomeFragment.class, "加厚珊瑚绒毛毯");
        detail.findViewById(R.id.btn_buy_take).performClick();
        AppDriver.loginByPhone("13800138000");
        View sheet = openSheet(detail, R.id.btn_buy_take);
        click(sheet, "1.5x2m");
        click(sheet, "确定");
        // With one of two attributes picked, confirming toasts and opens nothing.
        assertEquals("请选择商品属性", ShadowToast.getTextOfLatestToast());
        click(sheet, "粉色");
        click(sheet, "+");
        final FillOrderActivity form = confirm(sheet, "确定", FillOrderActivity.class);
        AppDriver.waitUntil(() -> form.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE);
        // Two units at ￥99.00 show as ￥198.00 on the order form.
        assertTrue(texts(form.getWindow().getDecorView()).containsAll(Arrays.asList("张小明  13800138000",
                "趣味生活馆", "加厚珊瑚绒毛毯", "1.5x2m 粉色", "￥99.00", "x2", "￥198.00", "立即支付")));
    }

    @Test
    public void takeFreeItem() throws Exception {
        MainActivity main = AppDriver.launch();
        ProductDetailActivity detail = openProduct(main, HomeFragment.class, "便携保温杯500ml");
        // For this product the take button reads 免费拿.
        assertEquals("免费拿", text(detail.getWindow().getDecorView(), R.id.btn_buy_take));
        detail.findViewById(R.id.btn_buy_take).performClick();
        AppDriver.loginByPhone("13800138000");
        // 象牙白 has been won and not claimed yet: the claim form
        View sheet = openSheet(detail, R.id.btn_buy_take);
        click(sheet, "象牙白");
        FillOrderActivity form = confirm(sheet, "免费拿", FillOrderActivity.class);
        // The claim form's action button reads 立即领取 rather than a pay label.
        assertEquals("立即领取", text(form.getWindow().getDecorView(), R.id.buyOrTake));
        // 樱花粉 was claimed before: the game for it
        sheet = openSheet(detail, R.id.btn_buy_take);
        click(sheet, "樱花粉");
        GameActivity game = confirm(sheet, "免费拿", GameActivity.class);
        assertEquals(1, game.getIntent().getIntExtra("product_id", 0));
        // The game receives product id 1 and the chosen SKU, id 102, as intent extras.
        assertEquals(102, ((ProductDetail.SkuListBean) game.getIntent().getSerializableExtra("skuBean")).getId());
        assertTrue(texts(game.getWindow().getDecorView()).contains("石头剪刀布"));
    }

    @Test
    public void claimWonItem() throws Exception {
        MainActivity main = AppDriver.launch();
        ProductDetailActivity detail = openProduct(main, HomeFragment.class, "便携保温杯500ml");
        detail.findViewById(R.id.btn_buy_take).performClick();
        AppDriver.loginByPhone("13800138000");
        View sheet = openSheet(detail, R.id.btn_buy_take);
        click(sheet, "薄荷绿");
        final FillOrderActivity form = confirm(sheet, "免费拿", FillOrderActivity.class);
        AppDriver.waitUntil(() -> form.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE);
        // A claim hides the coupon row; the price ￥39.90 is taken off in full, leaving ￥0.00.
        assertEquals(View.GONE, form.findViewById(R.id.rl_coupon).getVisibility());
        assertTrue(texts(form.getWindow().getDecorView()).containsAll(Arrays.asList("便携保温杯500ml", "薄荷绿", "x1",
                "-￥39.90", "￥0.00")));
        click(form.getWindow().getDecorView(), "立即领取");
        // Only a showing support AlertDialog counts, not whichever other dialog is latest.
        AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("您已成功领取此商品，可以到我的奖品-领取记录里查看",
                ((TextView) done.findViewById(android.R.id.message)).getText().toString());
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        // Its positive button finishes the form and opens the new order's detail.
        assertTrue(form.isFinishing());
        final OrderDetailActivity order = AppDriver.next(OrderDetailActivity.class);
        AppDriver.waitUntil(() -> order.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE);
        // The new order waits for shipping, to the account's address.
        assertTrue(texts(order.getWindow().getDecorView()).containsAll(Arrays.asList("订单状态：待发货",
                "张小明  13800138000", "便携保温杯500ml")));
    }

    @Test
    public void specSheetOffersOnlyWhatASkuAllows() throws Exception {
        MainActivity main = AppDriver.launch();
        main.findViewById(R.id.tab_shopcar).performClick();
        // The product is found in the cart tab's list, which is why that tab is selected first.
        ProductDetailActivity detail = openProduct(main, CartFragment.class, "声波电动牙刷");
        detail.findViewById(R.id.btn_buy_incar).performClick();
        AppDriver.loginByPhone("13700137000");
        // 立即购买: every colour has a SKU
        View sheet = openSheet(detail, R.id.btn_buy_incar);
        assertTrue(AppDriver.findText(sheet, "曜石黑").isEnabled());
        assertTrue(AppDriver.findText(sheet, "珍珠白").isEnabled());
        click(sheet, "确定");
        assertEquals("请选择商品属性", ShadowToast.getTextOfLatestToast());
        ShadowDialog.getLatestDialog().dismiss();
        // 免费拿: only 珍珠白 is free; its rules show while it is chosen, a second tap clears it
        sheet = openSheet(detail, R.id.btn_buy_take);
        // In the free sheet a colour without a free SKU is disabled, and the right text and rules
        // block stay empty until one is chosen.
        assertFalse(AppDriver.findText(sheet, "曜石黑").isEnabled());
        assertEquals("", text(sheet, R.id.tv_right));
        assertEquals(View.GONE, sheet.findViewById(R.id.ll_content).getVisibility());
        click(sheet, "珍珠白");
        assertEquals("已选：珍珠白 ", text(sheet, R.id.spec));
        assertTrue(texts(sheet).contains("每人每款限领1件"));
        click(sheet, "+");
        assertEquals("最多只能免费拿1个", ShadowToast.getTextOfLatestToast());
        // The free count is capped at 1: + toasts and leaves it at 1.
        assertEquals("1", text(sheet, R.id.tv_number));
        click(sheet, "珍珠白");
        assertEquals("请选择：颜色", text(sheet, R.id.spec));
        assertEquals(View.GONE, sheet.findViewById(R.id.ll_content).getVisibility());
        click(sheet, "免费拿");
        // With nothing chosen, the 免费拿 button toasts just as 确定 does.
        assertEquals("请选择商品属性", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void orderFormWithoutAddressOrCoupons() throws Exception {
        MainActivity main = AppDriver.launch();
        ProductDetailActivity detail = openProduct(main, HomeFragment.class, "北欧陶瓷马克杯");
        detail.findViewById(R.id.btn_buy_take).performClick();
        AppDriver.loginByPhone("13912340023");
        View sheet = openSheet(detail, R.id.btn_buy_take);
        click(sheet, "蓝色");
        final FillOrderActivity form = confirm(sheet, "确定", FillOrderActivity.class);
        AppDriver.waitUntil(() -> form.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE);
        View page = form.getWindow().getDecorView();
        // This account has no address, so the form offers the add button.
        assertEquals(View.VISIBLE, form.findViewById(R.id.btn_add).getVisibility());
        assertEquals("无可用优惠券", text(page, R.id.tv_coupon));
        // Total ￥37.90 is goods ￥29.90 plus ￥8.00 delivery less a ￥0.00 coupon.
        assertEquals(Arrays.asList("￥29.90", "￥8.00", "-￥0.00", "￥37.90"), Arrays.asList(text(page, R.id.product_amount),
                text(page, R.id.express_amount), text(page, R.id.coupon_amount), text(page, R.id.total_price)));
        click(page, "立即支付");
        assertEquals("请添加收货地址", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // Paying without an address toasts, shows no ProgressDialog and creates no order: the
        // server's list for status -1 is empty.
        assertTrue(AppDriver.api().getOrderList(RequestBuilder.create(AppDriver.app()).put("status", -1).build())
                .execute().body().getList().isEmpty());
    }

    /** The tab's product row, then the product's detail once it has loaded. */
    private static ProductDetailActivity openProduct(MainActivity main, Class<? extends Fragment> tab,
            final String name) throws Exception {
        final RecyclerView list = (RecyclerView) AppDriver.fragmentView(main, tab).findViewById(R.id.recyclerView);
        // Waiting on scrollTo keeps scrolling until the row has loaded and is on screen.
        AppDriver.waitUntil(() -> AppDriver.scrollTo(list, name) != null);
        click(list, name);
        final ProductDetailActivity detail = AppDriver.next(ProductDetailActivity.class);
        // The bottom bar shows once the detail has loaded, so its buttons are ready for the tests'
        // clicks.
        AppDriver.waitUntil(() -> detail.findViewById(R.id.bottom_layout).getVisibility() == View.VISIBLE);
        return detail;
    }

    /** The sheet's confirm button, then (after the server's reply) the screen it opens. */
    private static <T extends Activity> T confirm(View sheet, String button, Class<T> next) throws Exception {
        // Read before the click, since once the reply is in, the latest dialog may be another one.
        final Dialog dialog = ShadowDialog.getLatestDialog();
        click(sheet, button);
        AppDriver.waitUntil(() -> !dialog.isShowing());
        // Takes the activity the reply started, of the type the caller expects.
        return AppDriver.next(next);
    }

    private static View openSheet(ProductDetailActivity detail, int button) {
        detail.findViewById(button).performClick();
        AppDriver.idle();
        // Idling lets the new dialog show; each call taps again, so tests reopen the sheet for a
        // fresh state.
        return AppDriver.dialogView();
    }
}
