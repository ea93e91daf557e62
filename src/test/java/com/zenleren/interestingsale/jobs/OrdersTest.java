/*
 * Robolectric tests of my orders: the status tabs, cancelling, paying, confirming receipt, the
 * detail, buying again, express tracking, the review screen and which buttons each status shows.
 * openOrders launches MainActivity, taps a Mine order entry, logs in and taps again; reopen then
 * builds the OrderActivity from the intent that tap started and keeps its controller in
 * ordersScreen, which backToOrders and emptyTabRecommendsProducts pause and resume to make the
 * tabs reload. shownList returns the visible page's list once its first page is in; rows and
 * recommended read the DelegateAdapter's order adapter at index 0 and product adapter at index 2.
 * Calls on AppDriver.server() such as pay, ship and stop change orders or break the network behind
 * the app's back.
 */
package com.zenleren.interestingsale.jobs;

import static com.zenleren.interestingsale.AppDriver.row;
import static com.zenleren.interestingsale.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.zenleren.interestingsale.AppDriver;
import com.zenleren.interestingsale.R;
import com.zenleren.interestingsale.activity.EvaluateActivity;
import com.zenleren.interestingsale.activity.ExpressActivity;
import com.zenleren.interestingsale.activity.FillOrderActivity;
import com.zenleren.interestingsale.activity.MainActivity;
import com.zenleren.interestingsale.activity.OrderActivity;
import com.zenleren.interestingsale.activity.OrderDetailActivity;
import com.zenleren.interestingsale.activity.ProductDetailActivity;
import com.zenleren.interestingsale.adapter.OrderListAdapter;
import com.zenleren.interestingsale.adapter.ProductListAdapter;
import com.zenleren.interestingsale.entity.OrderList;
import com.zenleren.interestingsale.entity.ProductItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * J25-J32: my orders by status tab, cancel, pay, confirm receipt, detail, buy again, express and
 * the review screen; then the order buttons by status. The demo user's 12 seeded orders, newest
 * first: 10 10 0 20 20 25 30 30 40 40 50 51.
 */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    /**
     * Phone of the seeded user whose 12 orders the tests read.
     */
    private static final String DEMO = "13800138000";

    /**
     * Set by openOrders and used by every later reopen to tap the Mine entries again.
     */
    private MainActivity main;
    /**
     * Controller of the latest OrderActivity built by reopen; each reopen replaces it.
     */
    private ActivityController<OrderActivity> ordersScreen;

    /** J25: the tapped Mine entry opens its tab; 全部 pages 10 at a time. */
    @After
    public void waitForServer() throws Exception {
        // Each test ends by waiting on the test server.
        AppDriver.waitForServer();
    }

    @Test
    public void ordersByStatusTab() throws Exception {
        OrderActivity orders = openOrders(DEMO, R.id.order_wait_pay);
        assertEquals("我的订单", ((TextView) orders.findViewById(R.id.tv_title)).getText().toString());
        // The unpaid entry opens on the unpaid tab, which holds the two status-10 orders.
        RecyclerView unpaid = shownList(orders);
        assertEquals(Arrays.asList(10, 10), statuses(unpaid));
        List<String> row = AppDriver.texts(row(unpaid, 0));
        assertTrue(row.get(0).startsWith("订单号："));
        // Each order row lists its number and then per product its name, spec, price and original
        // price, then the total and its buttons; the total follows from the quantities, 59.00 × 1
        // + 59.00 × 2 = 177.00.
        assertEquals(Arrays.asList("纯棉圆领短袖T恤", "白色 M", "￥59.00", "￥99.00", "纯棉圆领短袖T恤", "黑色 L", "￥59.00",
                "￥99.00", "合计：￥177.00", "查看详情", "取消订单", "去支付"), row.subList(1, row.size()));

        selectTab(orders, 0);
        final RecyclerView all = shownList(orders);
        // The 全部 tab's first page is 10 orders.
        assertEquals(10, rows(all).size());
        // The load-more is driven by a drag, so it goes through the refresh layout as a finger's
        // would.
        pullUpAtEnd(all);
        AppDriver.waitUntil(() -> rows(all).size() == 12);
        // Page 2 adds the last two orders, and all 12 keep the seeded newest-first order.
        assertEquals(Arrays.asList(10, 10, 0, 20, 20, 25, 30, 30, 40, 40, 50, 51), statuses(all));
    }

    /**
     * J25: a user with no orders sees the empty row and recommended products, 15 a page; back from
     * a product, the tab shows its first page again.
     */
    @Test
    public void emptyTabRecommendsProducts() throws Exception {
        // This phone's user has no orders.
        final RecyclerView list = shownList(openOrders("13900139000", R.id.all_order));
        assertTrue(rows(list).isEmpty());
        assertTrue(AppDriver.texts(row(list, 0)).contains("您还没有此类订单"));
        // Items are the empty row at index 0, one more row at index 1, then the 15 recommended
        // products from index 2.
        assertEquals(1 + 1 + 15, list.getAdapter().getItemCount());
        assertTrue(AppDriver.texts(row(list, 2)).contains("去购买") || AppDriver.texts(row(list, 2)).contains("免费拿"));
        pullUpAtEnd(list);
        // A second page of recommendations makes 30.
        AppDriver.waitUntil(() -> list.getAdapter().getItemCount() == 1 + 1 + 30);
        // The first recommended product is kept by reference to compare after the reload.
        ProductItem first = (ProductItem) recommended(list).get(0);
        row(list, 2).performClick();
        Intent product = AppDriver.nextIntent();
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        // Tapping row 2, the first recommended product, opens its detail with its product_id.
        assertEquals(first.product_id, product.getIntExtra("productId", 0));
        ordersScreen.pause().resume();
        // After pause and resume the tab shows 17 items again and the first product is a different
        // object, so page 1 was fetched anew rather than kept.
        AppDriver.waitUntil(() -> list.getAdapter().getItemCount() == 1 + 1 + 15 && recommended(list).get(0) != first);
    }

    /** J26: cancel one unpaid order from its row and the other from its detail. */
    @Test
    public void cancelUnpaidOrder() throws Exception {
        final RecyclerView list = shownList(openOrders(DEMO, R.id.order_wait_pay));
        // Id of the second unpaid order, which must be the one left after the first is cancelled.
        int second = rows(list).get(1).getId();
        // On an unpaid row btn_2 is 取消订单.
        row(list, 0).findViewById(R.id.btn_2).performClick();
        AppDriver.waitForToast("取消订单成功");
        AppDriver.waitUntil(() -> rows(list).size() == 1);
        assertEquals(second, rows(list).get(0).getId());

        // Clears the toast record so the next wait cannot match the earlier cancel's toast.
        ShadowToast.reset();
        OrderDetailActivity detail = openDetail(list, 0);
        detail.findViewById(R.id.btn_2).performClick();
        AppDriver.waitForToast("取消订单成功");
        assertEquals("订单状态：已取消", text(detail, R.id.order_status));
        // A cancelled order's detail shows none of the three buttons.
        assertEquals(Collections.emptyList(), buttons(detail.getWindow().getDecorView()));

        backToOrders(detail);
        // With both cancelled, the reloaded unpaid tab is empty: no orders but more than 2 items,
        // since recommendations follow the empty row.
        AppDriver.waitUntil(() -> rows(list).isEmpty() && list.getAdapter().getItemCount() > 2);
        assertTrue(AppDriver.texts(row(list, 0)).contains("您还没有此类订单"));
    }

    /** J27: 去支付 hands the server's payment to WeChat (nothing is paid); a paid order is refused. */
    @Test
    public void payUnpaidOrder() throws Exception {
        final RecyclerView list = shownList(openOrders(DEMO, R.id.order_wait_pay));
        // Cleared so the check for no toast below sees only what the payment does.
        ShadowToast.reset();
        // On an unpaid row btn_3 is 去支付.
        row(list, 0).findViewById(R.id.btn_3).performClick();
        final ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals("加载中...", shadowOf(loading).getMessage().toString());
        // The progress dialog stays up until the payment reply arrives.
        AppDriver.waitUntil(() -> !loading.isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());
        // No error toast is shown; the payment went as far as the WeChat SDK, which logged that it
        // refused to send it.
        assertTrue(wechatRefusedPayment());

        OrderDetailActivity detail = openDetail(list, 1);
        // The server marks the order paid while its detail still shows it as unpaid.
        AppDriver.server().pay(rows(list).get(1).getId());
        detail.findViewById(R.id.btn_3).performClick();
        // 去支付 in the detail is then refused with the server's message.
        AppDriver.waitForToast("订单不是待付款状态");

        backToOrders(detail);
        AppDriver.waitUntil(() -> rows(list).size() == 1);
        // After reloading, only the still-unpaid order remains on the tab.
        assertEquals(10, rows(list).get(0).getStatus());
    }

    /** J28: confirm receipt from a row, from a detail, and the last row reloads the tab. */
    @Test
    public void confirmReceipt() throws Exception {
        final RecyclerView list = shownList(openOrders(DEMO, R.id.order_wait_receive));
        // The to-receive tab holds the status 25 and 30 orders.
        assertEquals(Arrays.asList(25, 30, 30), statuses(list));
        // On a to-receive row btn_3 is 确认收货.
        row(list, 0).findViewById(R.id.btn_3).performClick();
        AppDriver.waitForToast("确认收货成功");
        AppDriver.waitUntil(() -> rows(list).size() == 2);

        ShadowToast.reset();
        OrderDetailActivity detail = openDetail(list, 1);
        detail.findViewById(R.id.btn_3).performClick();
        AppDriver.waitForToast("确认收货成功");
        assertEquals("订单状态：已完成", text(detail, R.id.order_status));
        // Once received, the detail hides its confirm button.
        assertEquals(View.GONE, detail.findViewById(R.id.btn_3).getVisibility());

        backToOrders(detail);
        AppDriver.waitUntil(() -> rows(list).size() == 1);
        ShadowToast.reset();
        row(list, 0).findViewById(R.id.btn_3).performClick();
        AppDriver.waitForToast("确认收货成功");
        // Confirming the last row leaves the tab empty, showing the empty row plus
        // recommendations.
        AppDriver.waitUntil(() -> rows(list).isEmpty() && list.getAdapter().getItemCount() > 2);

        // The to-review tab now holds the 2 seeded status-40 orders plus the 3 just received: 5 in
        // all.
        assertEquals(Arrays.asList(40, 40, 40, 40, 40), statuses(shownList(reopen(R.id.order_wait_evaluate))));
    }

    /** J29: the detail of a newly paid and shipped order with two products; copy its number. */
    @Test
    public void orderDetailCopiesNumber() throws Exception {
        OrderList.ListBean order = rows(shownList(openOrders(DEMO, R.id.order_wait_pay))).get(0);
        // Paying and then shipping on the server moves the order to the to-receive state.
        AppDriver.server().pay(order.getId());
        AppDriver.server().ship(order.getId());

        RecyclerView shipped = shownList(reopen(R.id.order_wait_receive));
        // The newly shipped order heads the to-receive tab.
        assertEquals(order.getId(), rows(shipped).get(0).getId());
        OrderDetailActivity detail = openDetail(shipped, 0);
        List<String> texts = AppDriver.texts(detail.getWindow().getDecorView());
        assertEquals(Arrays.asList("订单详情", "订单状态：待收货", "张小明  13800138000", "北京市北京市朝阳区建国路88号SOHO现代城5号楼1201",
                "纯棉圆领短袖T恤", "白色 M", "￥59.00", "￥99.00", "纯棉圆领短袖T恤", "黑色 L", "￥59.00", "￥99.00", "小计：￥177.00",
                "订单编号：" + order.getOrder_number(), "复制"), texts.subList(0, 15));
        assertTrue(texts.get(15).startsWith("下单时间："));
        // Texts 16 to 20 are the express section; only some of its steps are checked.
        assertEquals("物流信息", texts.get(16));
        assertEquals("快件已发出，正在发往【北京市】", texts.get(17));
        assertEquals("【潮流服饰铺】商家已发货，顺丰速运已揽收", texts.get(19));
        // The detail of a shipped order ends with 查看物流 and 确认收货.
        assertEquals(Arrays.asList("查看物流", "确认收货"), texts.subList(21, 23));
        TextView status = (TextView) detail.findViewById(R.id.order_status);
        int bar = ((ColorDrawable) status.getBackground()).getColor();
        // The status text's own color differs from the status bar's background color.
        assertNotEquals(bar, status.getCurrentTextColor());
        Spanned word = (Spanned) status.getText();
        // Characters 5 to 8 of "订单状态：待收货" are the status word after the 5-character prefix; its
        // ForegroundColorSpan color must differ from the bar color too.
        assertNotEquals(bar, word.getSpans(5, 8, ForegroundColorSpan.class)[0].getForegroundColor());

        ArrayList<View> copy = new ArrayList<>();
        // The copy button is found by its text, as it has no id used here.
        detail.getWindow().getDecorView().findViewsWithText(copy, "复制", View.FIND_VIEWS_WITH_TEXT);
        copy.get(0).performClick();
        assertEquals("订单号已复制到剪贴板", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard's first clip item holds exactly the order number.
        assertEquals(order.getOrder_number(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** J30: 再次购买 of a received order opens the order form with the same SKUs and quantities. */
    @Test
    public void buyAgain() throws Exception {
        final RecyclerView unpaid = shownList(openOrders(DEMO, R.id.order_wait_pay));
        int id = rows(unpaid).get(0).getId();
        // Paying, shipping and then confirming below moves the first unpaid order to the to-review
        // tab.
        AppDriver.server().pay(id);
        AppDriver.server().ship(id);
        final RecyclerView shipped = shownList(reopen(R.id.order_wait_receive));
        row(shipped, 0).findViewById(R.id.btn_3).performClick();
        AppDriver.waitForToast("确认收货成功");

        RecyclerView received = shownList(reopen(R.id.order_wait_evaluate));
        assertEquals(id, rows(received).get(0).getId());
        // In a to-review detail btn_3 is 再次购买.
        openDetail(received, 0).findViewById(R.id.btn_3).performClick();
        final FillOrderActivity form = AppDriver.next(FillOrderActivity.class);
        // The form is read only once "立即支付" shows, meaning it has been filled.
        AppDriver.waitUntil(() -> AppDriver.texts(form.getWindow().getDecorView()).contains("立即支付"));
        List<String> texts = AppDriver.texts(form.getWindow().getDecorView());
        assertEquals("填写订单", texts.get(0));
        int first = texts.indexOf("白色 M");
        int second = texts.indexOf("黑色 L");
        // Each SKU keeps its spec, price and quantity: the white M once and the black L twice.
        assertEquals(Arrays.asList("白色 M", "￥59.00", "x1"), texts.subList(first, first + 3));
        assertEquals(Arrays.asList("黑色 L", "￥59.00", "x2"), texts.subList(second, second + 3));
    }

    /** J31: 查看物流 of a shipped order shows the carrier, number, phone, address and steps. */
    @Test
    public void trackExpress() throws Exception {
        RecyclerView list = shownList(openOrders(DEMO, R.id.order_wait_receive));
        // On a to-receive row btn_2 is 查看物流.
        row(list, 0).findViewById(R.id.btn_2).performClick();
        final ExpressActivity express = AppDriver.next(ExpressActivity.class);
        // ll_content becomes visible only after the express reply has been shown.
        AppDriver.waitUntil(() -> express.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE);
        List<String> texts = AppDriver.texts(express.getWindow().getDecorView());
        assertEquals(Arrays.asList("物流详情", "物流公司：顺丰速运"), texts.subList(0, 2));
        // The waybill is "SF" plus 13 digits.
        assertTrue(texts.get(2).matches("运单编号：SF\\d{13}"));
        assertEquals(Arrays.asList("物流电话：95338", "北京市北京市朝阳区建国路88号SOHO现代城5号楼1201", "快件已发出，正在发往【北京市】"),
                texts.subList(3, 6));
        // Text 6 is not checked; text 7 is the shipment step.
        assertEquals("【零食小站】商家已发货，顺丰速运已揽收", texts.get(7));
    }

    /** Leaving 物流详情 before its reply; an order's detail without network says so. */
    @Test
    public void leaveExpressEarlyThenDetailWithoutNetwork() throws Exception {
        RecyclerView list = shownList(openOrders(DEMO, R.id.order_wait_receive));
        row(list, 0).findViewById(R.id.btn_2).performClick();
        // The express screen is opened and left before its reply arrives.
        AppDriver.openAndLeave(ExpressActivity.class);
        AppDriver.waitForServer();
        // The late reply is waited for and handled after the screen is gone.
        AppDriver.idle();
        AppDriver.server().stop();
        // With the server stopped, a detail opened from btn_1 gets only the "网络异常" toast.
        row(list, 0).findViewById(R.id.btn_1).performClick();
        AppDriver.next(OrderDetailActivity.class);
        AppDriver.waitForToast("网络异常");
    }

    /** J32: per product a rating and up to three photos from the picker; X removes one. */
    @Test
    public void evaluateRatesAndPicksPhotos() throws Exception {
        // The second to-review order has two products.
        OrderList.ListBean order = rows(shownList(openOrders(DEMO, R.id.order_wait_evaluate))).get(1);
        // The review screen is built directly from an intent carrying that order's products as an
        // ArrayList extra.
        Intent intent = new Intent(AppDriver.app(), EvaluateActivity.class)
                .putExtra("orderList", new ArrayList<>(order.getProducts()));
        EvaluateActivity evaluate = Robolectric.buildActivity(EvaluateActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) evaluate.findViewById(R.id.recyclerView);
        assertEquals("提交评价", text(evaluate, R.id.tv_title));
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(order.getProducts().get(1).getProduct_name(), text(row(list, 1), R.id.product_name));

        ((TextView) row(list, 0).findViewById(R.id.evaluate_content)).setText("很好用");
        ViewGroup bar = (ViewGroup) row(list, 0).findViewById(R.id.ratingBar);
        // x is one pixel inside the fourth star, so the tap sets 4 stars.
        tap(bar, bar.getChildAt(3).getLeft() + 1);
        AppDriver.idle();
        assertEquals(4, stars(row(list, 0).findViewById(R.id.ratingBar)));
        // Rating row 0 leaves row 1 at 0 stars and its text empty.
        assertEquals(0, stars(row(list, 1).findViewById(R.id.ratingBar)));
        assertEquals("很好用", text(row(list, 0), R.id.evaluate_content));
        assertEquals("", text(row(list, 1), R.id.evaluate_content));

        // With all slots free the picker allows several images; after two, the row shows two
        // photos with delete and one add slot without.
        pick(evaluate, list, true, "content://media/1", "content://media/2");
        assertEquals(Arrays.asList(true, true, false), deleteShown(photos(list, 0)));
        // With one slot left the picker is asked for a single image; of the two returned only one
        // is kept, and with three photos the add slot is gone.
        pick(evaluate, list, false, "content://media/3", "content://media/4");
        assertEquals(Arrays.asList(true, true, true), deleteShown(photos(list, 0)));
        // Deleting a photo brings the add slot back after two photos.
        photos(list, 0).getChildAt(0).findViewById(R.id.delete).performClick();
        AppDriver.idle();
        assertEquals(Arrays.asList(true, true, false), deleteShown(photos(list, 0)));
        // Row 1 is left with only its add slot, and row 0's text is kept.
        assertEquals(Collections.singletonList(false), deleteShown(photos(list, 1)));
        assertEquals("很好用", text(row(list, 0), R.id.evaluate_content));
    }

    /** The row buttons by status: 10 cancel/pay, 25-30 express/receive, 40 review; details always. */
    @Test
    public void orderRowButtonsByStatus() throws Exception {
        final RecyclerView list = shownList(openOrders(DEMO, R.id.all_order));
        pullUpAtEnd(list);
        // The load-more brings all 12 orders before any row is checked.
        AppDriver.waitUntil(() -> rows(list).size() == 12);
        for (int i = 0; i < 12; i++) {
            // The message names the row index when a row's shown buttons differ from rowButtons
            // for its status.
            assertEquals("row " + i, rowButtons(rows(list).get(i).getStatus()), buttons(row(list, i)));
        }
        // Row 8 has status 40, so its btn_3 is 去评价, which only shows a toast.
        row(list, 8).findViewById(R.id.btn_3).performClick();
        assertEquals("敬请期待~", ShadowToast.getTextOfLatestToast());
    }

    /** J25: an order page that fails to load ends the load-more, and the next load-more asks for it again. */
    @Test
    public void failedOrderPageIsAskedForAgain() throws Exception {
        final RecyclerView list = shownList(openOrders(DEMO, R.id.all_order));
        // Stops the server for one load-more, then restarts it and loads more again.
        failThenPullAgain(list, DEMO);
        // Reaching 12 rows shows that page 2, failed once, was asked for again.
        AppDriver.waitUntil(() -> rows(list).size() == 12);
    }

    /** J25: so is a page of an empty tab's recommended products. */
    @Test
    public void failedRecommendationPageIsAskedForAgain() throws Exception {
        final RecyclerView list = shownList(openOrders("13900139000", R.id.all_order));
        failThenPullAgain(list, "13900139000");
        // The retried recommendation page brings the count to 30 products after the 2 rows.
        AppDriver.waitUntil(() -> list.getAdapter().getItemCount() == 1 + 1 + 30);
    }

    /** The detail's status line and buttons by status; 40's 去评价 is not there yet. */
    @Test
    public void orderDetailButtonsByStatus() throws Exception {
        final RecyclerView list = shownList(openOrders(DEMO, R.id.all_order));
        String[][] expected = {
                {"待付款", "取消订单", "去支付"}, {"已取消"}, {"待发货"}, {"待收货", "查看物流", "确认收货"},
                {"待收货", "查看物流", "确认收货"}, {"待评价", "去评价", "再次购买"}, {"交易完成"}, {"交易关闭"}};
        // The rows of the 12 (newest first) whose status is checked: 0→10, 2→0, 3→20, 5→25, 6→30,
        // 8→40, 10→50, 11→51, one per expected row.
        int[] positions = {0, 2, 3, 5, 6, 8, 10, 11};
        pullUpAtEnd(list);
        AppDriver.waitUntil(() -> rows(list).size() == 12);
        for (int i = 0; i < positions.length; i++) {
            OrderDetailActivity detail = openDetail(list, positions[i]);
            // substring(5) drops the 5-character "订单状态：" prefix, keeping just the status word.
            List<String> seen = new ArrayList<>(Collections.singletonList(text(detail, R.id.order_status).substring(5)));
            seen.addAll(buttons(detail.getWindow().getDecorView()));
            assertEquals(Arrays.asList(expected[i]), seen);
            // i == 3 is the status-25 order, whose btn_2 查看物流 opens the express screen with its
            // id.
            if (i == 3) {
                detail.findViewById(R.id.btn_2).performClick();
                assertEquals(rows(list).get(positions[i]).getId(), AppDriver.started(ExpressActivity.class).getIntExtra("orderId", 0));
            }
            // i == 5 is the status-40 order, whose btn_2 去评价 shows a toast without the trailing
            // tilde the row's shows.
            if (i == 5) {
                detail.findViewById(R.id.btn_2).performClick();
                assertEquals("敬请期待", ShadowToast.getTextOfLatestToast());
            }
        }
    }

    // ---- steps ----

    /** Launch, Mine, tap the order entry, log in by phone when asked, tap it again. */
    private OrderActivity openOrders(String phone, int entry) throws Exception {
        // Each call launches a fresh MainActivity and keeps it for reopen.
        main = AppDriver.launch();
        main.findViewById(R.id.tab_mine).performClick();
        AppDriver.idle();
        // The first tap, made while logged out, leads to the login screen.
        main.findViewById(entry).performClick();
        AppDriver.loginByPhone(phone);
        // Tapped again after login, the entry starts the order screen.
        return reopen(entry);
    }

    private OrderActivity reopen(int entry) {
        // The tap only records the started intent; no activity runs until it is built below.
        main.findViewById(entry).performClick();
        Intent intent = AppDriver.nextIntent();
        assertEquals(OrderActivity.class.getName(), intent.getComponent().getClassName());
        // The OrderActivity is built from the recorded intent and taken through setup, so it opens
        // on the tab that intent asks for.
        ordersScreen = Robolectric.buildActivity(OrderActivity.class, intent).setup();
        return ordersScreen.get();
    }

    /** The shown tab's list, once its first page (orders or recommended products) has arrived. */
    private static RecyclerView shownList(OrderActivity orders) throws Exception {
        // The visible page is found from the pager's current item and the FragmentPagerAdapter tag
        // for it.
        int position = ((ViewPager) orders.findViewById(R.id.viewPager)).getCurrentItem();
        Fragment page = orders.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position);
        final RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.recyclerView);
        // Either orders have arrived, or more than 2 items show the empty row followed by
        // recommendations.
        AppDriver.waitUntil(() -> !rows(list).isEmpty() || list.getAdapter().getItemCount() > 2);
        return list;
    }

    private static void selectTab(OrderActivity orders, int position) {
        // Child 0 of the tab layout holds the tab views, so child `position` is that tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) orders.findViewById(R.id.tabLayout)).getChildAt(0);
        tabs.getChildAt(position).performClick();
        AppDriver.idle();
    }

    @SuppressWarnings("unchecked")
    private static List<OrderList.ListBean> rows(RecyclerView list) {
        // Orders come from the DelegateAdapter's first sub-adapter.
        OrderListAdapter adapter = (OrderListAdapter) ((DelegateAdapter) list.getAdapter()).findAdapterByIndex(0);
        return (List<OrderList.ListBean>) adapter.items;
    }

    private static List<?> recommended(RecyclerView list) {
        // Recommendations come from the DelegateAdapter's third sub-adapter, after the orders and
        // the empty row.
        return ((ProductListAdapter) ((DelegateAdapter) list.getAdapter()).findAdapterByIndex(2)).items;
    }

    private static List<Integer> statuses(RecyclerView list) {
        List<Integer> out = new ArrayList<>();
        for (OrderList.ListBean order : rows(list)) {
            out.add(order.getStatus());
        }
        return out;
    }

    /** The WeChat SDK got the PayReq and, finding no WeChat app here, did not send it. */
    private static boolean wechatRefusedPayment() {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // The WeChat SDK logs this message when it declines to send a request.
            if ("sendReq failed for wechat app signature check failed".equals(item.msg)) {
                return true;
            }
        }
        return false;
    }

    /** The shown captions of the three order buttons under root. */
    private static List<String> buttons(View root) {
        List<String> out = new ArrayList<>();
        for (int id : new int[]{R.id.btn_1, R.id.btn_2, R.id.btn_3}) {
            View button = root.findViewById(id);
            // isShown leaves out buttons that are hidden, or that lie under a hidden parent.
            if (button.isShown()) {
                out.add(((TextView) button).getText().toString());
            }
        }
        return out;
    }

    private static List<String> rowButtons(int status) {
        // Row captions in btn_1, btn_2, btn_3 order: 10 can be cancelled or paid, 25 and 30
        // tracked or received, 40 reviewed.
        switch (status) {
            case 10:
                return Arrays.asList("查看详情", "取消订单", "去支付");
            case 25:
            case 30:
                return Arrays.asList("查看详情", "查看物流", "确认收货");
            case 40:
                return Arrays.asList("查看详情", "去评价");
            default:
                // Other statuses such as 0, 20, 50 and 51 show only 查看详情.
                return Collections.singletonList("查看详情");
        }
    }

    private static OrderDetailActivity openDetail(RecyclerView list, int position) throws Exception {
        // btn_1 is 查看详情 on every row.
        row(list, position).findViewById(R.id.btn_1).performClick();
        final OrderDetailActivity detail = AppDriver.next(OrderDetailActivity.class);
        // The detail is returned only after its content is shown.
        AppDriver.waitUntil(() -> detail.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE);
        return detail;
    }

    /** Back from a detail: it closes and the order screen resumes, reloading its tabs. */
    private void backToOrders(Activity detail) {
        detail.onBackPressed();
        assertTrue(detail.isFinishing());
        // The OrderActivity has its own controller, so coming back to it is played by pausing and
        // then resuming it, which reloads the tabs.
        ordersScreen.pause().resume();
    }

    /** The server is down for one load-more, then back with the user logged in again: load more. */
    private static void failThenPullAgain(RecyclerView list, String phone) throws Exception {
        // The list's parent is the refresh layout that does the load-more.
        SmartRefreshLayout more = (SmartRefreshLayout) list.getParent();
        // Requests already running finish first, so only the next load-more fails.
        AppDriver.waitForServer();
        AppDriver.server().stop();
        assertTrue(AppDriver.pull(more, false));
        // The server is restarted and the user logs in again by phone before the retry.
        AppDriver.restartAndLogIn(phone);
        // The next load-more asks again for the page that failed.
        assertTrue(AppDriver.pull(more, false));
    }

    /** Scrolls to the last row, then drags the list up as a finger would. */
    private static void pullUpAtEnd(RecyclerView list) {
        // Scrolls to the last item so the drag below starts at the end of the list.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppDriver.idle();
        View v = (View) list.getParent();
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        // The drag starts at 80% of the layout's height.
        float y = v.getHeight() * 0.8f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves 10 ms apart, each 6% of the height higher; with a height of 1000 the
            // finger goes from y 800 to y 200.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * v.getHeight() * 0.06f, 0));
        }
        // Lifting at 0.6 of the height above the start, 110 ms in, ends the drag.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y - v.getHeight() * 0.6f, 0));
    }

    private static void tap(View v, float x) {
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap at y = 1 inside the bar.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 1, 0));
    }

    private static int stars(View bar) {
        int on = 0;
        for (int i = 0; i < ((ViewGroup) bar).getChildCount(); i++) {
            ImageView star = (ImageView) ((ViewGroup) bar).getChildAt(i);
            // A star counts as on when its drawable was made from android.R.drawable.star_big_on.
            on += shadowOf(star.getDrawable()).getCreatedFromResId() == android.R.drawable.star_big_on ? 1 : 0;
        }
        return on;
    }

    private static RecyclerView photos(RecyclerView list, int position) {
        return (RecyclerView) row(list, position).findViewById(R.id.recyclerView);
    }

    /**
     * Gives per photo cell whether its delete mark is visible; the add slot, when present, gives
     * false.
     */
    private static List<Boolean> deleteShown(RecyclerView photos) {
        List<Boolean> out = new ArrayList<>();
        for (int i = 0; i < photos.getChildCount(); i++) {
            out.add(photos.getChildAt(i).findViewById(R.id.delete).getVisibility() == View.VISIBLE);
        }
        return out;
    }

    /** Taps the first product's add slot; the picker returns these images as the system would. */
    private static void pick(EvaluateActivity evaluate, RecyclerView list, boolean multiple, String... uris) {
        RecyclerView photos = photos(list, 0);
        // The add slot is the last child of the first product's photo list.
        photos.getChildAt(photos.getChildCount() - 1).findViewById(R.id.iv_pic).performClick();
        // The tap starts the picker for a result, which is read back here.
        ShadowActivity.IntentForResult request = shadowOf(evaluate).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        // Whether several images may be picked depends on the slots left.
        assertEquals(multiple, request.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        // The first URI makes the ClipData and the rest are added as items, as a picker returns
        // several images.
        ClipData clip = ClipData.newRawUri("", Uri.parse(uris[0]));
        for (int i = 1; i < uris.length; i++) {
            clip.addItem(new ClipData.Item(Uri.parse(uris[i])));
        }
        Intent data = new Intent();
        data.setClipData(clip);
        // Delivers the result to the review screen as if the picker had returned RESULT_OK with
        // these images.
        shadowOf(evaluate).receiveResult(request.intent, Activity.RESULT_OK, data);
        AppDriver.idle();
    }
}
