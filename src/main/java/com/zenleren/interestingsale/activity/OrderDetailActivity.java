/*
 * Displays one order, fetched by the "orderId" intent extra, and offers the actions its status
 * allows. loadData attaches the product adapter and calls refresh, whose async callback passes a
 * successful OrderDetail to bindOrderDetail. That method fills in the address, products, totals
 * and shipping timeline, then sets the labels and click actions of the two buttons from the status
 * code. The buttons lead to cancelOrder, payOrder, confirmReceipt, the express screen or reBuy.
 * payOrder has the server create a WeChat prepay order, and launchWxPay then starts the SDK
 * payment. reBuy rebuilds a SKU list for the fill-order screen. The content stays invisible until
 * bindOrderDetail has run.
 */
package com.zenleren.interestingsale.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.qing.stepviewlib.StepView;
import com.zenleren.interestingsale.R;
import com.zenleren.interestingsale.adapter.OrderProductAdapter;
import com.zenleren.interestingsale.entity.AddOrder;
import com.zenleren.interestingsale.entity.AddressItem;
import com.zenleren.interestingsale.entity.ExpressBean;
import com.zenleren.interestingsale.entity.Flag;
import com.zenleren.interestingsale.entity.OrderDetail;
import com.zenleren.interestingsale.entity.OrderProduct;
import com.zenleren.interestingsale.entity.SkuItem;
import com.zenleren.interestingsale.network.ApiService;
import com.zenleren.interestingsale.network.RetrofitClient;
import com.zenleren.interestingsale.util.AppConfig;
import com.zenleren.interestingsale.util.LoadingDialog;
import com.zenleren.interestingsale.util.RequestBuilder;
import com.zenleren.interestingsale.util.ToastUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderDetailActivity extends BaseActivity {

    private ImageView ivArrow;
    private TextView nameAndPhoneText, addressText, orderNumberText, statusText, createTimeText, totalPriceText,
            btnPrimary, btnSecondary;
    private OrderProductAdapter productAdapter;
    private ClipboardManager clipboardManager;
    private LinearLayout llContent, llExpress;
    private StepView stepView; //物流信息
    /**
     * WeChat SDK handle created with the configured app id and used to send pay requests.
     */
    private IWXAPI wxApi;
    private int orderId;
    private RecyclerView recyclerView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_order_detail;
    }

    @Override
    public void initViews() {

        titleView.setText("订单详情");
        wxApi = WXAPIFactory.createWXAPI(this, AppConfig.wxAppId);

        // 0 when the extra is absent.
        orderId = getIntent().getIntExtra("orderId", 0);
        llContent = findViewById(R.id.ll_content);
        llExpress = findViewById(R.id.ll_express);
        ivArrow = findViewById(R.id.ic_right);
        nameAndPhoneText = findViewById(R.id.name_phone);
        addressText = findViewById(R.id.address);
        orderNumberText = findViewById(R.id.order_number);
        statusText = findViewById(R.id.order_status);
        createTimeText = findViewById(R.id.order_time);
        totalPriceText = findViewById(R.id.tv_total);

        findViewById(R.id.btn_1).setVisibility(View.GONE);
        btnPrimary = findViewById(R.id.btn_2);
        btnSecondary = findViewById(R.id.btn_3);

        stepView = findViewById(R.id.stepView);
        recyclerView = findViewById(R.id.recyclerView);
        // Focus and nested scrolling are turned off for both the list and the timeline, so neither
        // scrolls on its own or grabs focus.
        recyclerView.setFocusable(false);
        recyclerView.setNestedScrollingEnabled(false);
        stepView.setFocusable(false);
        stepView.setNestedScrollingEnabled(false);
        //rv list
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Kept hidden until bindOrderDetail fills it, so empty placeholders never show. INVISIBLE
        // keeps the layout space.
        llContent.setVisibility(View.INVISIBLE);
    }

    @Override
    public void loadData() {

        // The adapter must exist before refresh, because bindOrderDetail hands the products to it.
        productAdapter = new OrderProductAdapter(this);
        recyclerView.setAdapter(productAdapter);
        refresh();
    }

    private void refresh() {

        RequestBody requestBody = RequestBuilder.create(this)
                .put("id", orderId)
                .build();

        RetrofitClient.getInstance(this).create(ApiService.class)
                .getOrderDetail(requestBody)
                .enqueue(new Callback<OrderDetail>() {
                    @Override
                    public void onResponse(Call<OrderDetail> call, Response<OrderDetail> response) {

                        OrderDetail orderDetail = response.body();
                        // Only a non-null, successful response is bound. Otherwise the content
                        // stays invisible and no message is shown.
                        if (orderDetail != null && orderDetail.isSuccess()) {

                            bindOrderDetail(orderDetail);
                        }
                    }

                    @Override
                    public void onFailure(Call<OrderDetail> call, Throwable t) {
                        ToastUtils.showToast(getBaseContext(), "网络异常");
                    }
                });
    }

    private void bindOrderDetail(OrderDetail orderDetail) {

        ivArrow.setVisibility(View.GONE);
        //address
        AddressItem address = orderDetail.getAddress();
        nameAndPhoneText.setText(address.getName() + "  " + address.getTel());
        addressText.setText(address.getAddress_xq());
        //rv list
        List<OrderProduct> orderProductList = orderDetail.getProducts();
        productAdapter.addAll(orderProductList);
        //show
        OrderDetail.OrderBean order = orderDetail.getOrder();
        // The label ends with a full-width colon, and doCopyOrderNumber splits on that colon to
        // extract the number.
        orderNumberText.setText("订单编号：" + order.getOrder_number());

        int status = order.getStatus();
        String statusStr = "";

        // Status codes handled: 0 cancelled, 10 awaiting payment, 20 awaiting shipment, 25 and 30
        // awaiting receipt, 40 awaiting review, 50 completed, 51 closed. Statuses 0, 20, 50 and 51
        // get no buttons.
        if (status == 0 || status == 50 || status == 51 || status == 20) { //已取消 交易完成  不展示

            btnPrimary.setVisibility(View.GONE);
            btnSecondary.setVisibility(View.GONE);

            if (status == 20) statusStr = "订单状态：待发货";
            if (status == 0) statusStr = "订单状态：已取消";
            if (status == 50) statusStr = "订单状态：交易完成";
            if (status == 51) statusStr = "订单状态：交易关闭";

        } else if (status == 10) {

            statusStr = "订单状态：待付款";
            btnPrimary.setText("取消订单");
            btnSecondary.setText("去支付");
            btnPrimary.setVisibility(View.VISIBLE);
            btnSecondary.setVisibility(View.VISIBLE);
        } else if (status == 30 || status == 25) {

            statusStr = "订单状态：待收货";
            btnPrimary.setVisibility(View.GONE);
            btnSecondary.setText("确认收货");
            btnPrimary.setVisibility(View.VISIBLE);
            btnSecondary.setVisibility(View.VISIBLE);
        } else if (status == 40) {

            statusStr = "订单状态：待评价";
            btnPrimary.setText("去评价");
            btnSecondary.setText("再次购买");
            btnPrimary.setVisibility(View.VISIBLE);
            btnSecondary.setVisibility(View.VISIBLE);
        }
        // Each label here starts with the five-character prefix 订单状态：, which setStatusText relies
        // on.
        setStatusText(statusStr);
        createTimeText.setText("下单时间：" + order.getCreate_time_str());
        totalPriceText.setText("小计：￥" + order.getReal_price_str());
        //express
        List<ExpressBean> express = orderDetail.getOrder_express();
        // The timeline is shown only when there is at least one entry; otherwise its whole section
        // is removed.
        if (express != null && express.size() > 0) {

            stepView.setDatas(express);
            stepView.setBindViewListener(new StepView.BindViewListener() {
                @Override
                public void onBindView(int position, TextView statusTv, TextView timeTv, Object data) {

                    ExpressBean expressBean = (ExpressBean) data;
                    statusTv.setText(expressBean.getStatus());
                    timeTv.setText(expressBean.getTime());

                    statusTv.setTextSize(15);
                    timeTv.setTextSize(13);
                    // The first entry is drawn in #EE272B and all later ones in #777777.
                    if (position == 0) {
                        statusTv.setTextColor(0xFFEE272B);
                        timeTv.setTextColor(0xFFEE272B);
                    } else {
                        statusTv.setTextColor(0xFF777777);
                        timeTv.setTextColor(0xFF777777);
                    }
                }
            });
        } else {
            llExpress.setVisibility(View.GONE);
        }

        // Both click handlers read the status captured at bind time. A later cancel or receipt
        // confirmation in this screen does not change what the buttons do.
        btnPrimary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Primary button: status 10 cancels the order, 40 only shows a coming-soon toast,
                // and 25 or 30 opens ExpressActivity with the order id. Other statuses do nothing.
                if (status == 10) {
                    cancelOrder(orderDetail.getOrder().getId());
                } else if (status == 40) { //评价

                    ToastUtils.showToast(getBaseContext(), "敬请期待");
                } else if (status == 30 || status == 25) { // 查询物流

                    Intent intent = new Intent(getBaseContext(), ExpressActivity.class);
                    intent.putExtra("orderId", orderDetail.getOrder().getId());
                    startActivity(intent);
                }
            }
        });
        btnSecondary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Secondary button: status 10 pays, 25 or 30 confirms receipt, and 40 buys the
                // same items again.
                if (status == 10) {
                    payOrder(orderDetail.getOrder().getId());
                } else if (status == 30 || status == 25) {
                    confirmReceipt(orderDetail.getOrder().getId());
                } else if (status == 40) { //再次购买
                    reBuy(orderDetail.getProducts());
                }
            }
        });

        llContent.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the loading dialog before the request and dismisses it in both callbacks. The server
     * answers with the prepay fields. When success is false, its message is toasted.
     */
    private void payOrder(int id) {

        LoadingDialog.create(this, "加载中...");
        LoadingDialog.show();
        RequestBody requestBody = RequestBuilder.create(getBaseContext())
                .put("id", id)
                .build();

        RetrofitClient.getInstance(getBaseContext()).create(ApiService.class)
                .addWxOrder(requestBody)
                .enqueue(new Callback<AddOrder>() {
                    @Override
                    public void onResponse(Call<AddOrder> call, Response<AddOrder> response) {

                        AddOrder addOrder = response.body();
                        // Dismissed before the body is checked, so the dialog closes on every
                        // response, including a null body.
                        LoadingDialog.dismiss();
                        if (addOrder != null) {

                            if (addOrder.isSuccess()) {

                                launchWxPay(addOrder);
                            } else {
                                ToastUtils.showToast(getBaseContext(), addOrder.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<AddOrder> call, Throwable t) {

                        LoadingDialog.dismiss();
                        ToastUtils.showToast(getBaseContext(), "网络异常~~");
                    }
                });
    }

    private void launchWxPay(AddOrder addOrder) {

        // Copies the server's prepay fields one to one into the SDK request. The signature also
        // comes from the response, so the values must be passed on unchanged.
        PayReq request = new PayReq();
        request.appId = addOrder.getAppid();
        request.partnerId = addOrder.getPartnerid();
        request.prepayId = addOrder.getPrepay_id();
        request.nonceStr = addOrder.getNoncestr();
        request.timeStamp = addOrder.getTimestamp();
        request.packageValue = addOrder.getPackageX();
        request.sign = addOrder.getSign();
        wxApi.sendReq(request); //拉起支付
    }

    /**
     * Builds one SkuItem per product with its sku id and quantity; for example, two lines of 1 and
     * 3 units become two items with counts 1 and 3. The list goes to FillOrderActivity as a
     * Serializable extra.
     */
    private void reBuy(List<OrderProduct> list) { //基于原数据 不用查询

        List<SkuItem> skuItems = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {

            OrderProduct orderProduct = list.get(i);
            SkuItem skuItem = new SkuItem();
            skuItem.sku_id = orderProduct.getSku_id();
            skuItem.count = orderProduct.getNumber();
            skuItems.add(skuItem);
        }

        Intent intent = new Intent(getBaseContext(), FillOrderActivity.class);
        intent.putExtra("skuList", (Serializable) skuItems);
        startActivity(intent);
    }

    private void setStatusText(String status) {

        SpannableString spannableString = new SpannableString(status);
        ForegroundColorSpan span = new ForegroundColorSpan(0xFFEE272B);
        // Colours from index 5 to the end, so only the value after the five-character prefix is
        // highlighted. For "订单状态：待付款" (length 8), that is characters 5 to 7.
        spannableString.setSpan(span, 5, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        statusText.setText(spannableString);
    }

    /**
     * On success, updates the status text and hides both buttons locally without fetching the
     * order again. When success is false, only the loading dialog closes.
     */
    private void cancelOrder(int id) {

        LoadingDialog.create(this, "加载中...");
        LoadingDialog.show();
        RequestBody requestBody = RequestBuilder.create(this)
                .put("id", id)
                .build();

        RetrofitClient.getInstance(this).create(ApiService.class)
                .cancelOrder(requestBody)
                .enqueue(new Callback<Flag>() {
                    @Override
                    public void onResponse(Call<Flag> call, Response<Flag> response) {

                        Flag flag = response.body();
                        if (flag != null && flag.success) {

                            setStatusText("订单状态：已取消");
                            btnPrimary.setVisibility(View.GONE);
                            btnSecondary.setVisibility(View.GONE);
                            ToastUtils.showToast(getBaseContext(), "取消订单成功");
                        }
                        LoadingDialog.dismiss();
                    }

                    @Override
                    public void onFailure(Call<Flag> call, Throwable t) {

                        LoadingDialog.dismiss();
                        ToastUtils.showToast(getBaseContext(), "网络异常");
                    }
                });
    }

    /**
     * On success, shows 已完成 and hides only the secondary button, so the primary keeps its
     * bind-time action.
     */
    private void confirmReceipt(int orderId) {

        LoadingDialog.create(this, "加载中...");
        LoadingDialog.show();
        RequestBody requestBody = RequestBuilder.create(this)
                .put("id", orderId)
                .build();

        RetrofitClient.getInstance(this).create(ApiService.class)
                .receiveOrder(requestBody)
                .enqueue(new Callback<Flag>() {
                    @Override
                    public void onResponse(Call<Flag> call, Response<Flag> response) {

                        Flag flag = response.body();
                        if (flag != null && flag.success) {

                            setStatusText("订单状态：已完成");
                            btnSecondary.setVisibility(View.GONE);
                            ToastUtils.showToast(getBaseContext(), "确认收货成功");
                        }
                        LoadingDialog.dismiss();
                    }

                    @Override
                    public void onFailure(Call<Flag> call, Throwable t) {

                        LoadingDialog.dismiss();
                        ToastUtils.showToast(getBaseContext(), "网络异常");
                    }
                });
    }

    //事件处理
    public void doSelectAddress(View view) {

    }

    /**
     * 复制单号
     */
    public void doCopyOrderNumber(View view) {

        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Keeps the text after the full-width colon of the label set in bindOrderDetail, which is
        // the bare order number.
        ClipData clipData = ClipData.newPlainText("text", orderNumberText.getText().toString().split("：")[1]);
        clipboardManager.setPrimaryClip(clipData);
        ToastUtils.showToast(this, "订单号已复制到剪贴板");
    }
}
