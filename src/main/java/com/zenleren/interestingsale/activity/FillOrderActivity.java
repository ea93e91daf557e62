/*
 * Builds an order confirmation screen from the SKU list passed in the intent, then either places a
 * paid order and hands payment to WeChat, or claims a free item. loadData fetches the default
 * address, and that reply calls loadPreOrder; the pre-order reply fills the page and stores
 * preOrderData, which goOrder later reads to build the real order. Changing addressId (picker
 * result or an EventBus AddressItem) or couponId (coupon dialog) re-runs loadPreOrder, so prices
 * are always recomputed by the server. isFree, fixed in initViews from free_id, chooses between
 * the claim dialog and the payment-info request once the order exists.
 */
package com.zenleren.interestingsale.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.zenleren.interestingsale.R;
import com.zenleren.interestingsale.entity.AddOrder;
import com.zenleren.interestingsale.entity.AddressItem;
import com.zenleren.interestingsale.entity.DefaultAddress;
import com.zenleren.interestingsale.entity.PreOrder;
import com.zenleren.interestingsale.entity.SkuItem;
import com.zenleren.interestingsale.network.ApiService;
import com.zenleren.interestingsale.network.RetrofitClient;
import com.zenleren.interestingsale.util.AppConfig;
import com.zenleren.interestingsale.util.LoadingDialog;
import com.zenleren.interestingsale.util.RequestBuilder;
import com.zenleren.interestingsale.util.ToastUtils;
import com.zenleren.interestingsale.view.CouponDialog;
import com.zenleren.interestingsale.view.NoticeDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FillOrderActivity extends BaseActivity {

    private TextView nameAndPhoneView;
    private TextView addressView;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private TextView shopNameView;
    private TextView couponTextView;
    private TextView productAmountView;
    private TextView expressAmountView;
    private TextView couponAmountView;
    private TextView totalPriceView;
    private LinearLayout orderContainer;
    private TextView buyButton;

    private LayoutInflater inflater;
    private RelativeLayout couponLayout;
    private TextView addAddressButton;

    /**
     * Stays 0 until the coupon dialog reports a choice; sent as coupon_id in both the pre-order
     * and the order request.
     */
    private int couponId = 0;
    /**
     * 0 means no address is known yet, and goOrder refuses to submit while it is not positive. Set
     * from the default-address reply or by updateAddress.
     */
    private int addressId = 0;
    /**
     * Read only by loadPreOrder, which turns it into skuJsonArray on every call.
     */
    private List<SkuItem> skuList;

    /**
     * Last successful pre-order reply; goOrder takes products, seller and shop from it rather than
     * from skuList.
     */
    private PreOrder.DataBean preOrderData;
    /**
     * Rebuilt on each loadPreOrder and handed to CouponDialog, so coupons are looked up for the
     * same items the pre-order priced.
     */
    private JSONArray skuJsonArray;
    private IWXAPI wxApi;
    /**
     * free_id from the intent; 0 for a normal purchase. isFree mirrors it as a 0/1 flag for the
     * pre-order request and the flow switches.
     */
    private int freeId = 0;
    private int isFree = 0;
    /**
     * Both stay invisible until the first fillPreOrder, so the page never shows without prices.
     */
    private View contentView;
    private View bottomView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_fill_order;
    }

    @Override
    public void initViews() {
        titleView.setText("填写订单");
        wxApi = WXAPIFactory.createWXAPI(this, AppConfig.wxAppId);
        // Unchecked cast: the extra must be a Serializable List of SkuItem, as GameActivity
        // supplies an ArrayList.
        skuList = (List<SkuItem>) getIntent().getSerializableExtra("skuList");
        freeId = getIntent().getIntExtra("free_id", 0);

        contentView = findViewById(R.id.ll_content);
        bottomView = findViewById(R.id.rl_bottom);

        couponLayout = findViewById(R.id.rl_coupon);

        contentView.setVisibility(View.INVISIBLE);
        bottomView.setVisibility(View.INVISIBLE);

        addAddressButton = findViewById(R.id.btn_add);
        leftArrow = findViewById(R.id.ic_left);
        rightArrow = findViewById(R.id.ic_right);
        nameAndPhoneView = findViewById(R.id.name_phone);
        addressView = findViewById(R.id.address);
        orderContainer = findViewById(R.id.ll_order);
        shopNameView = findViewById(R.id.shop_name);
        couponTextView = findViewById(R.id.tv_coupon);
        productAmountView = findViewById(R.id.product_amount);
        expressAmountView = findViewById(R.id.express_amount);
        couponAmountView = findViewById(R.id.coupon_amount);
        totalPriceView = findViewById(R.id.total_price);
        buyButton = findViewById(R.id.buyOrTake);

        inflater = LayoutInflater.from(this);

        // Any nonzero free_id turns this into a claim; for example free_id 7 gives isFree 1 and
        // the claim label on the button.
        if (freeId == 0) {
            isFree = 0;
            buyButton.setText("立即支付");
        } else {
            isFree = 1;
            buyButton.setText("立即领取");
        }

        // Paired with the unregister in onDestroy.
        registerEventBus();
    }

    /**
     * The isRegistered check matters because EventBus throws if the same subscriber registers
     * twice.
     */
    private void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Delivered on the main thread at priority 100, ahead of lower-priority subscribers for
     * AddressItem. The pre-order reload is posted to addressView, so it runs on a later main-loop
     * turn instead of inside the EventBus dispatch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 100)
    public void onDataSynEvent(final AddressItem addressItem) {
        if (addressItem != null) {
            updateAddress(addressItem);
            addressView.post(new Runnable() {
                @Override
                public void run() {
                    loadPreOrder();
                }
            });
        }
    }

    @Override
    public void loadData() {
        loadDefaultAddress();
    }

    /**
     * Fetches the default address and then the pre-order. With no default address, the pre-order
     * is still loaded with addressId left at its current value. If the response is unsuccessful or
     * fails, loadPreOrder is not called and the content stays hidden; a failure shows a toast.
     */
    private void loadDefaultAddress() {
        RequestBody body = RequestBuilder.create(this)
                .put("query_default", true)
                .build();

        ApiService apiService = RetrofitClient.getInstance(this).create(ApiService.class);
        Call<DefaultAddress> defaultAddressCall = apiService.getDefaultAddress(body);
        defaultAddressCall.enqueue(new Callback<DefaultAddress>() {
            @Override
            public void onResponse(Call<DefaultAddress> call, Response<DefaultAddress> response) {
                DefaultAddress defaultAddress = response.body();
                if (defaultAddress != null && defaultAddress.success) {
                    AddressItem addressItem = defaultAddress.data;
                    if (addressItem != null) {
                        addressId = addressItem.getId();
                        nameAndPhoneView.setText(addressItem.getName() + "  " + addressItem.getTel());
                        addressView.setText(addressItem.getAddress_xq());
                        addAddressButton.setVisibility(View.GONE);
                        leftArrow.setVisibility(View.VISIBLE);
                        rightArrow.setVisibility(View.VISIBLE);
                    } else {
                        addAddressButton.setVisibility(View.VISIBLE);
                        leftArrow.setVisibility(View.INVISIBLE);
                        rightArrow.setVisibility(View.INVISIBLE);
                    }
                    loadPreOrder();
                }
            }

            @Override
            public void onFailure(Call<DefaultAddress> call, Throwable t) {
                ToastUtils.showToast(getBaseContext(), "网络异常~~");
            }
        });
    }

    /**
     * Sends address, free flag, coupon and items to the preOrder endpoint and renders the reply
     * through fillPreOrder; called again after each address or coupon change.
     */
    private void loadPreOrder() {
        // A fresh array per call, so repeated reloads never append duplicate items.
        skuJsonArray = new JSONArray();
        for (int i = 0; i < skuList.size(); i++) {
            SkuItem skuItem = skuList.get(i);
            JSONObject object = new JSONObject();
            try {
                object.put("sku_id", skuItem.sku_id);
                object.put("count", skuItem.count);
                skuJsonArray.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // For example, address 12 with no coupon on a paid order sends address_id 12, free 0,
        // coupon_id 0 and the item array.
        RequestBody body = RequestBuilder.create(this)
                .put("address_id", addressId)
                .put("free", isFree)
                .put("coupon_id", couponId)
                .put("pre_order_sku", skuJsonArray)
                .build();

        ApiService apiService = RetrofitClient.getInstance(this).create(ApiService.class);
        Call<PreOrder> preOrderCall = apiService.preOrder(body);
        preOrderCall.enqueue(new Callback<PreOrder>() {
            @Override
            public void onResponse(Call<PreOrder> call, Response<PreOrder> response) {
                PreOrder preOrder = response.body();
                if (preOrder != null) {
                    // A successful reply with null data leaves the page as it was; an unsuccessful
                    // one shows the server's message.
                    if (preOrder.isSuccess()) {
                        if (preOrder.getData() != null) {
                            fillPreOrder(preOrder.getData());
                        }
                    } else {
                        ToastUtils.showToast(getBaseContext(), preOrder.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<PreOrder> call, Throwable t) {
                ToastUtils.showToast(getBaseContext(), "网络异常~~");
            }
        });
    }

    private void fillPreOrder(PreOrder.DataBean data) {
        // A reply that comes after onDestroy is dropped: Glide takes no destroyed activity.
        if (isDestroyed()) {
            return;
        }
        preOrderData = data;
        shopNameView.setText(data.getShop_name());
        productAmountView.setText("￥" + data.getTotal());
        expressAmountView.setText("￥" + data.getFreight());
        couponAmountView.setText("-￥" + data.getDiscount());
        SpannableStringBuilder priceBuilder = new SpannableStringBuilder("￥" + data.getPayment());
        // The span covers only index 0 to 1, the currency sign, and sizes it at 40 pixels; in
        // "￥59.9" only "￥" is affected.
        priceBuilder.setSpan(new AbsoluteSizeSpan(40), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        totalPriceView.setText(priceBuilder);

        // Free claims hide the coupon row entirely; paid orders show the server's coupon text or a
        // fallback label when it is empty.
        if (isFree == 1) {
            couponLayout.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(data.getCoupon())) {
                couponTextView.setText(data.getCoupon());
            } else {
                couponTextView.setText("无可用优惠券");
            }
        }

        List<PreOrder.DataBean.SkuListBean> skuList = data.getSku_list();
        // Cleared first so a reload after an address or coupon change replaces the rows rather
        // than stacking a second set.
        orderContainer.removeAllViews();

        for (int i = 0; i < skuList.size(); i++) {
            PreOrder.DataBean.SkuListBean skuBean = skuList.get(i);
            // Reuses the cart row layout with swiping turned off, so its swipe menu cannot open
            // here. Inflating with a null parent means the row's XML layout params are not
            // applied.
            SwipeMenuLayout orderChild = (SwipeMenuLayout) inflater.inflate(R.layout.shop_car_child_item, null);
            orderChild.setSwipeEnable(false);

            RoundedImageView productImgView = orderChild.findViewById(R.id.product_img);
            TextView titleView = orderChild.findViewById(R.id.title);
            TextView skuView = orderChild.findViewById(R.id.tv_sku);
            TextView originPriceView = orderChild.findViewById(R.id.origin_price);
            TextView priceView = orderChild.findViewById(R.id.price);
            TextView countView = orderChild.findViewById(R.id.tv_count);

            Glide.with(this)
                    .load(skuBean.getCover_img())
                    .into(productImgView);
            titleView.setText(skuBean.getName());

            skuView.setText(skuBean.getProperties());
            originPriceView.setVisibility(View.GONE);

            SpannableStringBuilder builder = new SpannableStringBuilder("￥" + skuBean.getPrice());
            builder.setSpan(new AbsoluteSizeSpan(40), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            priceView.setText(builder);

            countView.setVisibility(View.VISIBLE);
            countView.setText("x" + skuBean.getCount());

            // Inserting at index i keeps the server's item order.
            orderContainer.addView(orderChild, i);
        }

        contentView.setVisibility(View.VISIBLE);
        bottomView.setVisibility(View.VISIBLE);
    }

    /**
     * Click handler bound from the layout; only forwards to goOrder.
     */
    public void doBuyNow(View view) {
        goOrder();
    }

    private void goOrder() {
        // Without a positive addressId nothing is sent and only a toast appears.
        if (addressId <= 0) {
            ToastUtils.showToast(getBaseContext(), "请添加收货地址");
            return;
        }
        // The loading dialog stays up until a failure, the claim dialog, or the payment-info
        // reply; each of those paths dismisses it.
        LoadingDialog.create(this, "加载中...");
        LoadingDialog.show();
        JSONArray products = new JSONArray();
        // Built from the pre-order's SKU list, which carries product ids; the count is sent under
        // the key "number", not "count".
        List<PreOrder.DataBean.SkuListBean> skuList = preOrderData.getSku_list();
        for (int i = 0; i < skuList.size(); i++) {
            PreOrder.DataBean.SkuListBean skuBean = skuList.get(i);
            JSONObject object = new JSONObject();
            try {
                object.put("sku_id", skuBean.getId());
                object.put("product_id", skuBean.getProduct_id());
                object.put("number", skuBean.getCount());
                products.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // freeId goes out as 0 for paid orders and as the claim id for free ones.
        RequestBody body = RequestBuilder.create(this)
                .put("address_id", addressId)
                .put("seller_id", preOrderData.getSeller_id())
                .put("shop_id", preOrderData.getShop_id())
                .put("coupon_id", couponId)
                .put("free_id", freeId)
                .put("products", products)
                .build();

        ApiService apiService = RetrofitClient.getInstance(this).create(ApiService.class);
        Call<AddOrder> addOrderCall = apiService.addOrder(body);
        addOrderCall.enqueue(new Callback<AddOrder>() {
            @Override
            public void onResponse(Call<AddOrder> call, Response<AddOrder> response) {
                AddOrder order = response.body();
                if (order != null) {
                    if (order.isSuccess()) {
                        // Free claims end here with a dialog; paid orders keep the loading dialog
                        // while payment parameters are fetched.
                        if (isFree == 1) {
                            LoadingDialog.dismiss();
                            showClaimSuccessDialog(order.getId());
                        } else {
                            Log.e("pay", "下单成功");
                            loadOrderPayInfo(order.getId());
                        }
                    } else {
                        LoadingDialog.dismiss();
                        ToastUtils.showToast(getBaseContext(), order.getMessage());
                    }
                } else {
                    LoadingDialog.dismiss();
                    ToastUtils.showToast(getBaseContext(), "网络异常~~");
                }
            }

            @Override
            public void onFailure(Call<AddOrder> call, Throwable t) {
                LoadingDialog.dismiss();
                ToastUtils.showToast(getBaseContext(), "网络异常~~");
            }
        });
    }

    /**
     * Not cancelable, so the positive button is the only way out; it opens the order detail and
     * then finishes this screen.
     */
    private void showClaimSuccessDialog(final int orderId) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage("您已成功领取此商品，可以到我的奖品-领取记录里查看")
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goOrderDetail(orderId);
                        finish();
                    }
                })
                .create();
        dialog.show();
        // The message view and button are looked up after show(), since an AlertDialog creates
        // them only then.
        TextView messageView = dialog.findViewById(android.R.id.message);
        messageView.setTextSize(17f);
        Button closeButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        closeButton.setTextSize(16f);
        closeButton.setTextColor(Color.parseColor("#EE272B"));
    }

    private void goOrderDetail(int orderId) {
        Intent intent = new Intent(this, OrderDetailActivity.class);
        intent.putExtra("orderId", orderId);
        startActivity(intent);
    }

    /**
     * Asks addWxOrder for WeChat payment parameters for the created order id; the reply reuses the
     * AddOrder type and the loading dialog is dismissed on every path.
     */
    private void loadOrderPayInfo(final int orderId) {
        RequestBody body = RequestBuilder.create(this)
                .put("id", orderId)
                .build();

        ApiService apiService = RetrofitClient.getInstance(this).create(ApiService.class);
        Call<AddOrder> addWxOrderCall = apiService.addWxOrder(body);
        addWxOrderCall.enqueue(new Callback<AddOrder>() {
            @Override
            public void onResponse(Call<AddOrder> call, Response<AddOrder> response) {
                AddOrder addOrder = response.body();
                LoadingDialog.dismiss();
                if (addOrder != null) {
                    if (addOrder.isSuccess()) {
                        launchWxPay(addOrder);
                    } else {
                        ToastUtils.showToast(getBaseContext(), addOrder.getMessage());
                    }
                } else {
                    ToastUtils.showToast(getBaseContext(), "网络异常~~");
                }
            }

            @Override
            public void onFailure(Call<AddOrder> call, Throwable t) {
                LoadingDialog.dismiss();
                ToastUtils.showToast(getBaseContext(), "网络异常~~");
            }
        });
    }

    /**
     * Copies the server-provided payment fields unchanged into the PayReq; nothing in this class
     * reads the payment result.
     */
    private void launchWxPay(AddOrder addOrder) {
        PayReq request = new PayReq();//调起微信APP的对象
        request.appId = addOrder.getAppid();
        request.partnerId = addOrder.getPartnerid();
        request.prepayId = addOrder.getPrepay_id();
        request.nonceStr = addOrder.getNoncestr();
        request.timeStamp = addOrder.getTimestamp();
        request.packageValue = addOrder.getPackageX();
        request.sign = addOrder.getSign();
        wxApi.sendReq(request);//发送调起微信的请求
    }

    /**
     * Opened from the layout; picking a coupon stores its id and reloads the pre-order, so
     * discount and total update from the server.
     */
    public void goLookCoupon(View view) {
        CouponDialog couponDialog = new CouponDialog(this, skuJsonArray).build();
        couponDialog.setOnCouponSelectedListener(new CouponDialog.OnCouponSelectedListener() {
            @Override
            public void onCouponSelected(final int id) {
                couponId = id;
                loadPreOrder();
            }
        });
        couponDialog.show();
    }

    /**
     * Request code 100 is the one onActivityResult checks for.
     */
    public void doSelectAddress(View view) {
        Intent intent = new Intent(this, AddressActivity.class);
        intent.putExtra("from", "fillOrder");
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode is not checked; any returned intent carrying an "address" extra is applied
        // and triggers a pre-order reload.
        if (requestCode == 100 && data != null) {
            AddressItem addressItem = (AddressItem) data.getSerializableExtra("address");
            if (addressItem != null) {
                updateAddress(addressItem);
                loadPreOrder();
            }
        }
    }

    /**
     * Same display change as the default-address branch, but with four spaces between name and
     * phone and the address trimmed.
     */
    private void updateAddress(AddressItem addressItem) {
        addressId = addressItem.getId();
        addAddressButton.setVisibility(View.GONE);
        leftArrow.setVisibility(View.VISIBLE);
        rightArrow.setVisibility(View.VISIBLE);
        nameAndPhoneView.setText(addressItem.getName() + "    " + addressItem.getTel());
        addressView.setText(addressItem.getAddress_xq().trim());
    }

    /**
     * Leaving needs confirmation: only the left button finishes the activity; the right one has no
     * listener of its own.
     */
    @Override
    public void goBack() {
        new NoticeDialog(this).build()
                .setCancelable(false)
                .setContent("便宜不等人，请三思而行~")
                .setLeftButton("去意已决", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .setRightButton("我再看看", null)
                .show();
    }

    /**
     * Routes the hardware back key through the same confirmation instead of finishing directly.
     */
    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the subscriber registered in initViews.
        EventBus.getDefault().unregister(this);
    }
}
