/*
 * Lists the coupons for one shop, and optionally for one product, in a vertical RecyclerView.
 * initViews reads the shop and product ids from the launching Intent and sets up the list.
 * loadData attaches a CouponAdapter and calls refresh, which posts the ids to the server and hands
 * any returned coupons to the adapter. A successful response with no coupons shows the empty image
 * instead, and a network failure raises only a toast.
 */
package com.zenleren.interestingsale.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.zenleren.interestingsale.R;
import com.zenleren.interestingsale.adapter.CouponAdapter;
import com.zenleren.interestingsale.entity.CouponItem;
import com.zenleren.interestingsale.entity.CouponList;
import com.zenleren.interestingsale.network.ApiService;
import com.zenleren.interestingsale.network.RetrofitClient;
import com.zenleren.interestingsale.util.RequestBuilder;
import com.zenleren.interestingsale.util.ToastUtils;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProductCouponActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private CouponAdapter couponAdapter;
    private ImageView emptyImage;
    private int shopId;
    private int productId;

    @Override
    public int getLayoutId() {
        return R.layout.activity_product_coupon;
    }

    @Override
    public void initViews() {
        // Both ids default to 0 when the Intent lacks the extra. shop_id is always sent, but
        // product_id is sent only when it is positive.
        shopId = getIntent().getIntExtra("shop_id", 0);
        productId = getIntent().getIntExtra("product_id", 0);

        titleView.setText("优惠券");

        recyclerView = findViewById(R.id.recyclerView);
        emptyImage = findViewById(R.id.iv_empty);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
    }

    @Override
    public void loadData() {
        // Created here rather than in initViews, so it exists only once loadData has run. The
        // callbacks in refresh depend on it.
        couponAdapter = new CouponAdapter(this, 0);
        recyclerView.setAdapter(couponAdapter);

        refresh();
    }

    private void refresh() {
        RequestBuilder builder = RequestBuilder.create(this);
        builder.put("shop_id", shopId);
        // A productId of 0 or less leaves product_id out, so the request carries only shop_id.
        if (productId > 0) {
            builder.put("product_id", productId);
        }

        RequestBody body = builder.build();
        RetrofitClient.getInstance(this).create(ApiService.class)
                .getProductCouponList(body)
                .enqueue(new Callback<CouponList>() {
                    @Override
                    public void onResponse(Call<CouponList> call, Response<CouponList> response) {
                        CouponList list = response.body();
                        if (list != null && list.isSuccess()) {
                            List<CouponItem> items = list.getData();
                            // The empty image is shown only for a successful response with null or
                            // empty data. A failed call (with a toast), a null body or success=false
                            // leaves it hidden.
                            if (items != null && items.size() > 0) {
                                // addAll appends rather than replaces. refresh is called only
                                // once, from loadData, so the list starts out empty.
                                couponAdapter.addAll(items);
                            } else {
                                emptyImage.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<CouponList> call, Throwable t) {
                        // On failure the list and the empty image stay as they were, and only the
                        // toast is shown.
                        ToastUtils.showToast(getBaseContext(), "网络异常");
                    }
                });
    }
}
