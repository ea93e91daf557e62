/*
 * Tests the cart tab and checkout: changing counts and deleting lines, totals and which selections
 * can check out, the order form's coupon sheet and address choice, and starting a WeChat payment.
 * openCart logs in from the cart's own login row and waits for the cart to load. checkOutShop
 * ticks one shop and opens FillOrderActivity, waiting for its content. row climbs from a text view
 * to the list row that directly holds it, scrolling the list when the text is off screen. After
 * the UI steps, tests read the server's cart, addresses or orders through AppDriver.api() to check
 * the change was stored.
 */
package com.zenleren.interestingsale.jobs;

import static com.zenleren.interestingsale.AppDriver.click;
import static com.zenleren.interestingsale.AppDriver.text;
import static com.zenleren.interestingsale.AppDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.zenleren.interestingsale.AppDriver;
import com.zenleren.interestingsale.R;
import com.zenleren.interestingsale.activity.AddressActivity;
import com.zenleren.interestingsale.activity.EditAddressActivity;
import com.zenleren.interestingsale.activity.FillOrderActivity;
import com.zenleren.interestingsale.activity.MainActivity;
import com.zenleren.interestingsale.entity.AddressItem;
import com.zenleren.interestingsale.entity.Flag;
import com.zenleren.interestingsale.entity.OrderList;
import com.zenleren.interestingsale.entity.ShopCarList;
import com.zenleren.interestingsale.fragment.CartFragment;
import com.zenleren.interestingsale.util.RequestBuilder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J19-J23: the cart tab, checking out, the order form's coupon and address, paying by WeChat. */
@RunWith(RobolectricTestRunner.class)
public class CartCheckoutTest {

    @After
    public void waitForServer() throws Exception {
        // Lets replies still in flight finish before the next test.
        AppDriver.waitForServer();
    }

    @Test
    public void editCart() throws Exception {
        View cart = openCart("13800138000");
        assertTrue(texts(row(cart, "潮流服饰铺")).containsAll(Arrays.asList("休闲束脚运动裤", "黑色 M", "纯棉圆领短袖T恤")));
        assertFalse(texts(row(cart, "潮流服饰铺")).contains("北欧陶瓷马克杯"));
        // Lines are grouped by shop, and each shop row holds only its own products.
        assertTrue(texts(row(cart, "趣味生活馆")).containsAll(Arrays.asList("LED护眼台灯", "北欧陶瓷马克杯", "白色", "2")));
        click(row(cart, "北欧陶瓷马克杯"), "+");
        // + sends the new count, and the row shows 3 once the reply is in.
        AppDriver.waitUntil(() -> texts(row(cart, "北欧陶瓷马克杯")).contains("3"));
        click(row(cart, "纯棉圆领短袖T恤"), "删除");
        assertTrue(texts(AppDriver.dialogView()).contains("确定要删除此商品？"));
        // Deleting asks first; cancelling keeps the line.
        click(AppDriver.dialogView(), "取消");
        click(row(cart, "LED护眼台灯"), "-");
        click(AppDriver.dialogView(), "确定");
        // - on a line with count 1 asks to remove it; confirming deletes the lamp line.
        AppDriver.waitUntil(() -> AppDriver.findText(cart, "LED护眼台灯") == null);
        assertTrue(texts(row(cart, "趣味生活馆")).contains("北欧陶瓷马克杯"));

        List<String> held = new ArrayList<>();
        for (ShopCarList.ListBean shop : cartOnServer()) {
            for (ShopCarList.ListBean.ProductsBean p : shop.getProducts()) {
                held.add(p.getProduct_name() + " x" + p.getNumber());
            }
        }
        // The server's cart, flattened to name and count in shop order, holds the cancelled
        // delete, the new count 3 and no lamp.
        assertEquals(Arrays.asList("休闲束脚运动裤 x2", "纯棉圆领短袖T恤 x1", "北欧陶瓷马克杯 x3"), held);
    }

    @Test
    public void checkOutFromCart() throws Exception {
        View cart = openCart("13800138000");
        FillOrderActivity form = checkOutShop(cart, "趣味生活馆");
        // One lamp and two mugs come to ￥148.80, with 4 usable coupons.
        assertTrue(texts(form.getWindow().getDecorView()).containsAll(Arrays.asList("张小明  13800138000", "趣味生活馆",
                "LED护眼台灯", "x1", "北欧陶瓷马克杯", "白色", "x2", "￥148.80", "￥0.00", "4张可用", "立即支付")));

        // leaving the form again before its replies arrive
        cart.findViewById(R.id.goClear).performClick();
        AppDriver.openAndLeave(FillOrderActivity.class);
        AppDriver.waitForServer(); // the default address, then the pre-order
        AppDriver.idle();
        // A request sent from a reply's handler is not covered by the first wait, hence a second
        // round.
        AppDriver.waitForServer();
        AppDriver.idle();
    }

    @Test
    public void cartTotalsAndWhatCanBeCheckedOut() throws Exception {
        View cart = openCart("13800138000");
        View shop = row(cart, "趣味生活馆");
        shop.findViewById(R.id.checkbox).performClick();
        assertEquals("￥148.8", text(cart, R.id.total_price));
        // Ticking a shop ticks all its lines: ￥148.8 for 3 items; the cart drops trailing zeros,
        // unlike the form's ￥148.80.
        assertEquals("去结算(3)", text(cart, R.id.goClear));
        row(cart, "休闲束脚运动裤").findViewById(R.id.checkbox).performClick();
        // The trousers add 178 and 2 items: 148.8 + 178 = 326.8, 3 + 2 = 5.
        assertEquals("￥326.8", text(cart, R.id.total_price));
        assertEquals("去结算(5)", text(cart, R.id.goClear));
        click(cart, "去结算(5)");
        // Lines from two shops cannot be checked out together.
        assertEquals("亲，暂不支持跨店铺结算哦~~", ShadowToast.getTextOfLatestToast());
        row(cart, "纯棉圆领短袖T恤").findViewById(R.id.checkbox).performClick();
        AppDriver.idle();
        // Ticking the shop's last unticked line ticks the shop as well.
        assertTrue(((CheckBox) row(cart, "潮流服饰铺").findViewById(R.id.checkbox)).isChecked());
        row(cart, "趣味生活馆").findViewById(R.id.checkbox).performClick();
        row(cart, "潮流服饰铺").findViewById(R.id.checkbox).performClick();
        // Unticking both shops clears every line, and the total shows ￥0 with no decimals.
        assertEquals("￥0", text(cart, R.id.total_price));
        click(cart, "去结算(0)");
        assertEquals("请选择要结算的商品", ShadowToast.getTextOfLatestToast());
        // With nothing chosen, checkout toasts and starts no activity.
        assertNull(AppDriver.nextIntent());
    }

    @Test
    public void chooseCoupon() throws Exception {
        final FillOrderActivity form = checkOutShop(openCart("13800138000"), "趣味生活馆");
        click(form.getWindow().getDecorView(), "4张可用");
        final View sheet = AppDriver.dialogView();
        assertTrue(texts(sheet).containsAll(Arrays.asList("可用优惠券", "不可用优惠券")));
        // Both sections load from the server, so wait until an unusable and a usable coupon are
        // bound.
        AppDriver.waitUntil(() -> AppDriver.findText(sheet, "未满199元，不可使用") != null
                && AppDriver.findText(sheet, "台灯专享满80减15") != null);
        assertTrue(texts(row(sheet, "满199减20")).contains("未满199元，不可使用"));
        // An unusable coupon says why and has no use button.
        assertFalse(texts(row(sheet, "满199减20")).contains("立即使用"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(row(sheet, "台灯专享满80减15"), "立即使用");
        // Using a coupon closes the sheet at once.
        assertFalse(dialog.isShowing());
        AppDriver.waitUntil(() -> texts(form.getWindow().getDecorView()).contains("台灯专享满80减15"));
        // 148.80 less 15.00 gives 133.80.
        assertTrue(texts(form.getWindow().getDecorView()).containsAll(Arrays.asList("￥148.80", "-￥15.00", "￥133.80")));
    }

    /** J21: the row of a coupon without threshold, recycled for one with a threshold, shows it. */
    @Test
    public void recycledCouponRowShowsItsThreshold() throws Exception {
        FillOrderActivity form = checkOutShop(openCart("13800138000"), "潮流服饰铺");
        click(form.getWindow().getDecorView(), "5张可用");
        View sheet = AppDriver.dialogView();
        AppDriver.waitUntil(() -> AppDriver.findText(sheet, "满100减10") != null);
        // The coupon row's parent is the sheet's RecyclerView.
        RecyclerView coupons = (RecyclerView) row(sheet, "满100减10").getParent();
        coupons.scrollToPosition(4);
        AppDriver.idle();
        RecyclerView.ViewHolder noThreshold = coupons.findViewHolderForAdapterPosition(4);
        // Position 4 holds the no-threshold coupon: its first two texts are the amount and the
        // name, with no threshold line.
        assertEquals(Arrays.asList("￥3", "无门槛3元券"), texts(noThreshold.itemView).subList(0, 2));
        coupons.getAdapter().bindViewHolder(noThreshold, 0);
        // Binding position 0 into that same holder must bring the threshold line back: three
        // texts, threshold included.
        assertEquals(Arrays.asList("￥10", "满100元可用", "满100减10"), texts(noThreshold.itemView).subList(0, 3));
    }

    /** J19: the recommended grid asks a failed page again, and goes on where it was after a visit elsewhere. */
    @Test
    public void recommendedGridPagesOn() throws Exception {
        MainActivity main = AppDriver.launch();
        main.findViewById(R.id.tab_shopcar).performClick();
        View cart = AppDriver.fragmentView(main, CartFragment.class);
        RecyclerView list = (RecyclerView) cart.findViewById(R.id.recyclerView);
        SmartRefreshLayout refresh = (SmartRefreshLayout) cart.findViewById(R.id.refreshLayout);
        // More than 20 items means the recommended grid's first page is in.
        AppDriver.waitUntil(() -> list.getAdapter().getItemCount() > 20);
        int first = list.getAdapter().getItemCount();
        AppDriver.server().stop();
        assertTrue(AppDriver.pull(refresh, false));
        AppDriver.restartServer();
        // The pull with the server stopped added nothing; after the restart the next pull adds 12,
        // so the failed page is asked for again rather than skipped.
        assertTrue(AppDriver.pull(refresh, false));
        assertEquals(first + 12, list.getAdapter().getItemCount());
        AppDriver.comeBack(main);
        assertTrue(AppDriver.pull(refresh, false));
        assertFalse(AppDriver.pull(refresh, false));
        // After coming back the count is still first + 12, so the visit neither reloaded nor
        // duplicated the grid.
        assertEquals(first + 12, list.getAdapter().getItemCount());
        AppDriver.server().stop();
        assertTrue(AppDriver.pull(refresh, true));
    }

    @Test
    public void chooseOrAddAddress() throws Exception {
        final FillOrderActivity form = checkOutShop(openCart("13800138000"), "趣味生活馆");
        click(form.getWindow().getDecorView(), "张小明  13800138000");
        // Tapping the address line opens the address list for picking.
        final AddressActivity list = AppDriver.next(AddressActivity.class);
        AppDriver.waitUntil(() -> AppDriver.findText(list.getWindow().getDecorView(), "李华  13912345678") != null);
        click(list.getWindow().getDecorView(), "李华  13912345678");
        assertTrue(list.isFinishing());
        // Picking finishes the list; Robolectric does not deliver its result, so receiveResult
        // hands it to the form.
        shadowOf(form).receiveResult(list.getIntent(), shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        // The form shows name and phone with four spaces between them, not the list's two.
        assertTrue(texts(form.getWindow().getDecorView()).contains("李华    13912345678"));

        click(form.getWindow().getDecorView(), "李华    13912345678");
        final AddressActivity list2 = AppDriver.next(AddressActivity.class);
        click(list2.getWindow().getDecorView(), "新增收货地址");
        EditAddressActivity editor = AppDriver.next(EditAddressActivity.class);
        View page = editor.getWindow().getDecorView();
        ((EditText) editor.findViewById(R.id.et_name)).setText("王芳");
        ((EditText) editor.findViewById(R.id.et_phone)).setText("13700001111");
        ((EditText) editor.findViewById(R.id.et_address_xq)).setText("文三路90号");
        editor.findViewById(R.id.et_area).performClick();
        for (String area : new String[] {"浙江省", "杭州市", "西湖区"}) {
            // Each level loads from the server before its names can be tapped.
            AppDriver.waitUntil(() -> AppDriver.findText(AppDriver.dialogView(), area) != null);
            click(AppDriver.dialogView(), area);
        }
        assertEquals("浙江省 杭州市 西湖区", text(page, R.id.et_area));
        click(page, "保存并使用");
        AppDriver.waitUntil(editor::isFinishing);
        // 保存并使用 saves and applies the address: the editor and the list both finish, and the form
        // shows the new one.
        assertTrue(list2.isFinishing());
        AppDriver.waitUntil(() -> texts(form.getWindow().getDecorView()).contains("王芳    13700001111"));
        assertTrue(texts(form.getWindow().getDecorView()).contains("浙江省 杭州市 西湖区文三路90号"));

        List<String> held = new ArrayList<>();
        for (AddressItem a : AppDriver.api().getAddressList(RequestBuilder.create(AppDriver.app()).build()).execute()
                .body().getList()) {
            held.add(a.getName());
        }
        // The new address joined the account's two, making three on the server.
        assertEquals(3, held.size());
        assertTrue(held.contains("王芳"));
    }

    @Test
    public void payByWeChat() throws Exception {
        View cart = openCart("13800138000");
        final FillOrderActivity form = checkOutShop(cart, "趣味生活馆");
        // Saved to show that paying adds no toast.
        int toasts = ShadowToast.shownToastCount();
        click(form.getWindow().getDecorView(), "立即支付");
        final Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(texts(loading.getWindow().getDecorView()).contains("加载中..."));
        AppDriver.waitUntil(() -> !loading.isShowing());
        assertFalse(form.isFinishing());
        // A loading dialog shows while the order is made; it closes, the form stays open and no
        // toast appears.
        assertEquals(toasts, ShadowToast.shownToastCount());

        OrderList.ListBean order = AppDriver.api().getOrderList(RequestBuilder.create(AppDriver.app())
                .put("status", -1).put("page", 1).put("page_size", 1).build()).execute().body().getList().get(0);
        assertEquals(10, order.getStatus());
        // The newest order, page 1 of size 1, has status 10 and the form's total.
        assertEquals("148.80", order.getReal_price_str());
        assertEquals(2, order.getProducts().size());
        Flag paid = AppDriver.api().queryWechatPayResult(RequestBuilder.create(AppDriver.app()).put("id", order.getId())
                .build()).execute().body();
        // The server reports the order unpaid, since no payment completed.
        assertEquals("订单未支付", paid.message);
        // The ordered shop's lines left the cart, leaving one shop.
        assertEquals(1, cartOnServer().size());
    }

    /** The cart tab of a user who logs in from its "去登录" row, once the cart has loaded. */
    private static View openCart(String phone) throws Exception {
        MainActivity main = AppDriver.launch();
        main.findViewById(R.id.tab_shopcar).performClick();
        final View cart = AppDriver.fragmentView(main, CartFragment.class);
        // Waits for the login row to show before clicking it.
        AppDriver.waitUntil(() -> AppDriver.findText(cart, "去登录") != null);
        click(cart, "去登录");
        AppDriver.loginByPhone(phone);
        AppDriver.comeBack(main);
        // Coming back lets the cart reload for the new user; the shop name shows it has.
        AppDriver.waitUntil(() -> AppDriver.findText(cart, "趣味生活馆") != null);
        return cart;
    }

    /** Selects the shop's products, "去结算", and the order form once its pre-order has loaded. */
    private static FillOrderActivity checkOutShop(View cart, String shop) throws Exception {
        row(cart, shop).findViewById(R.id.checkbox).performClick();
        cart.findViewById(R.id.goClear).performClick();
        final FillOrderActivity form = AppDriver.next(FillOrderActivity.class);
        // The content view shows only after the pre-order has loaded.
        AppDriver.waitUntil(() -> form.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE);
        return form;
    }

    /** The list row (innermost) that shows this text, scrolled into view. */
    private static View row(View root, String text) {
        View v = AppDriver.findText(root, text);
        if (v == null) {
            RecyclerView list = (RecyclerView) root.findViewById(R.id.recyclerView);
            // When the text is not in the laid-out views, scroll the root's list to it; root must
            // then contain a recyclerView id.
            v = AppDriver.scrollTo(list, text);
        }
        // Climbs until the parent is a RecyclerView, so for a product inside a shop row the result
        // is the inner list's item.
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static List<ShopCarList.ListBean> cartOnServer() throws Exception {
        // Reads the cart straight from the server with the stored session, apart from the UI.
        return AppDriver.api().getShopCarList(RequestBuilder.create(AppDriver.app()).build()).execute().body().getList();
    }
}
