/*
 * Shows one shop's page, picked by the shopId intent extra. It has a header with logo, name and
 * product count, a follow toggle, a sideways coupon strip and a two-column product grid that loads
 * more pages on pull-up. loadData fires four separate requests through RetrofitClient with bodies
 * from RequestBuilder, and each callback fills only its own section. The header stays invisible
 * until store info arrives. Store info is shared state: storeDetail gates sharing, and the logo
 * callback keeps a scaled copy in shopBitmap for the share thumbnail, which onDestroy recycles.
 * Following needs a saved login token; without one the user is sent to the WeChat login screen
 * first.
 */
package com.zenleren.interestingsale.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zenleren.interestingsale.R;
import com.zenleren.interestingsale.adapter.StoreCouponAdapter;
import com.zenleren.interestingsale.adapter.ProductGridAdapter;
import com.zenleren.interestingsale.network.ApiService;
import com.zenleren.interestingsale.network.RetrofitClient;
import com.zenleren.interestingsale.util.AppConfig;
import com.zenleren.interestingsale.util.PreferenceUtils;
import com.zenleren.interestingsale.util.RequestBuilder;
import com.zenleren.interestingsale.util.ToastUtils;
import com.zenleren.interestingsale.util.WxShareHelper;
import com.zenleren.interestingsale.entity.CouponItem;
import com.zenleren.interestingsale.entity.CouponList;
import com.zenleren.interestingsale.entity.Flag;
import com.zenleren.interestingsale.entity.Product;
import com.zenleren.interestingsale.entity.ProductItem;
import com.zenleren.interestingsale.entity.StoreInfo;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StoreActivity extends BaseActivity implements OnLoadMoreListener {

    /**
     * Read from the intent in initViews, -1 when the extra is absent, and sent unchanged in every
     * request below.
     */
    private int shopId;
    private RoundedImageView shopImage;
    private TextView shopNameView, followButton, shopNumView;
    private LinearLayout contentLayout;
    private RecyclerView couponRecycler, productRecycler;
    /**
     * Null until a store info reply that carries info arrives; doShare does nothing while it is
     * null.
     */
    private StoreInfo.InfoBean storeDetail;
    private StoreCouponAdapter couponAdapter;
    private ProductGridAdapter productAdapter;
    private SmartRefreshLayout refreshLayout;
    /**
     * 1-based product page number. onLoadMore adds 1, and a failed page takes it back.
     */
    private int page = 1;
    /**
     * A 300 x 240 copy of the shop logo, used only as the share thumbnail; null until the logo
     * loads and again after onDestroy recycles it.
     */
    private Bitmap shopBitmap;

    @Override
    public int getLayoutId() {
        return R.layout.activity_store;
    }

    @Override
    public void initViews() {
        shopId = getIntent().getIntExtra("shopId", -1);
        shopImage = findViewById(R.id.shop_img);
        shopNameView = findViewById(R.id.shop_name);
        followButton = findViewById(R.id.tv_follow);
        contentLayout = findViewById(R.id.ll_content);
        shopNumView = findViewById(R.id.shop_num);
        refreshLayout = findViewById(R.id.refreshLayout);
        couponRecycler = findViewById(R.id.recyclerView1);
        productRecycler = findViewById(R.id.recyclerView2);

        // Coupons scroll sideways in one row; products fill a grid of two columns.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        couponRecycler.setLayoutManager(linearLayoutManager);
        productRecycler.setLayoutManager(gridLayoutManager);
        productRecycler.setFocusable(false);
        // Nested scrolling is off, so the grid does not scroll on its own inside its parent; more
        // pages come from the refresh layout's load-more instead.
        productRecycler.setNestedScrollingEnabled(false);
        // Pulling up at the end calls onLoadMore, which asks for the next product page.
        refreshLayout.setOnLoadMoreListener(this);

        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView recyclerView, RecyclerView.State state) {
                // In the two-column grid, even positions sit in the left column and odd ones in
                // the right. Position 4 gets right = 3 and position 5 gets left = 3, which gives a
                // 6 px gap between columns, and every cell gets 6 px below it.
                int position = recyclerView.getChildLayoutPosition(view);
                if (position % 2 == 0) {
                    outRect.right = 3;
                } else {
                    outRect.left = 3;
                }
                outRect.bottom = 6;
            }
        };
        productRecycler.addItemDecoration(itemDecoration);
        // Hidden until showStoreInfo has a store to show; INVISIBLE still keeps its space in the
        // layout.
        contentLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void loadData() {
        // The adapters are set before the requests start, because each callback adds straight into
        // them.
        couponAdapter = new StoreCouponAdapter(this);
        couponRecycler.setAdapter(couponAdapter);
        productAdapter = new ProductGridAdapter(this);
        productRecycler.setAdapter(productAdapter);
        couponAdapter.setShopId(shopId);

        // The four requests run in parallel and may finish in any order. Each callback touches
        // only its own views. A failed or unsuccessful response leaves that section unchanged
        // (a failed product page can be pulled for again).
        loadStoreInfo();
        loadFollowStatus();
        loadCoupons();
        loadProducts();
    }

    // 获取是否已关注店铺
    private void loadFollowStatus() {
        // Sends the same body as doClickFollow (type 1 plus the shop id). The reply's type sets
        // the button; on failure the button keeps its layout state.
        RequestBody requestBody = RequestBuilder.create(this)
                .put("type", 1)
                .put("shop_id", shopId)
                .build();
        RetrofitClient.getInstance(this).create(ApiService.class)
                .getFollow(requestBody)
                .enqueue(new Callback<Flag>() {
                    @Override
                    public void onResponse(Call<Flag> call, Response<Flag> response) {
                        Flag info = response.body();
                        if (info != null && info.success) {
                            updateFollowState(info.type);
                        }
                    }

                    @Override
                    public void onFailure(Call<Flag> call, Throwable t) {

                    }
                });
    }

    // 获取商铺信息
    private void loadStoreInfo() {
        RequestBody requestBody = RequestBuilder.create(this)
                .put("shop_id", shopId)
                .build();
        RetrofitClient.getInstance(this).create(ApiService.class)
                .getBusinessInfo(requestBody)
                .enqueue(new Callback<StoreInfo>() {
                    @Override
                    public void onResponse(Call<StoreInfo> call, Response<StoreInfo> response) {
                        StoreInfo info = response.body();
                        if (info != null && info.isSuccess()) {
                            showStoreInfo(info);
                        }
                    }

                    @Override
                    public void onFailure(Call<StoreInfo> call, Throwable t) {

                    }
                });
    }

    // 显示商铺信息
    private void showStoreInfo(StoreInfo info) {
        // A response without info leaves the title and header unset and the content invisible.
        // A reply that comes after onDestroy is dropped: Glide takes no destroyed activity.
        if (isDestroyed()) {
            return;
        }
        storeDetail = info.getInfo();
        if (storeDetail != null) {
            titleView.setText(storeDetail.getName());
            // The logo is loaded as a Bitmap into logoTarget rather than straight into the view,
            // so it can also be scaled for sharing. Glide.with(this) ties the load to this
            // activity's lifecycle.
            Glide.with(this)
                    .asBitmap()
                    .load(storeDetail.getLogo())
                    .into(logoTarget);
            shopNameView.setText(storeDetail.getName());
            // The title and the shop name both use the store name; the count line puts a label
            // before the product total.
            shopNumView.setText("商品数量：" + storeDetail.getTotal_product());
            contentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Receives the decoded logo. The full bitmap goes on screen, and a filtered 300 x 240 copy is
     * kept in shopBitmap for doShare.
     */
    private SimpleTarget<Bitmap> logoTarget = new SimpleTarget<Bitmap>() {

        @Override
        public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
            shopBitmap = Bitmap.createScaledBitmap(bitmap, 300, 240, true);
            shopImage.setImageBitmap(bitmap);
        }
    };

    // 获取优惠券列表
    private void loadCoupons() {
        RequestBody requestBody = RequestBuilder.create(this)
                .put("shop_id", shopId)
                .build();
        RetrofitClient.getInstance(this).create(ApiService.class)
                .getProductCouponList(requestBody)
                .enqueue(new Callback<CouponList>() {
                    @Override
                    public void onResponse(Call<CouponList> call, Response<CouponList> response) {
                        CouponList couponList = response.body();
                        if (couponList != null && couponList.isSuccess()) {
                            List<CouponItem> data = couponList.getData();
                            // Empty or missing coupon data leaves the strip as it is. Coupons have
                            // no paging, so this request runs once per screen.
                            if (data != null && data.size() > 0) {
                                couponAdapter.addAll(data);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<CouponList> call, Throwable t) {

                    }
                });
    }

    // 获取商品列表
    private void loadProducts() {
        // Sends the current page with 20 items per page. onLoadMore changes page before this runs,
        // and the callbacks roll it back on failure.
        RequestBody requestBody = RequestBuilder.create(this)
                .put("shop_id", shopId)
                .put("page", page)
                .put("page_size", 20)
                .build();

        RetrofitClient.getInstance(this).create(ApiService.class)
                .getBusinessIndexList(requestBody)
                .enqueue(new Callback<Product>() {
                    @Override
                    public void onResponse(Call<Product> call, Response<Product> response) {
                        Product product = response.body();
                        if (product != null && product.success) {
                            List<ProductItem> list = product.list;
                            // A non-empty page is appended and the footer reset. An empty page
                            // marks the end, after which pull-up shows no-more-data and loads
                            // nothing more.
                            if (list != null && list.size() > 0) {
                                productAdapter.addAll(list);
                                refreshLayout.finishLoadMore();
                            } else {
                                refreshLayout.setNoMoreData(true);
                                refreshLayout.finishLoadMoreWithNoMoreData();
                            }
                        } else {
                            // Rolling page back lets the next pull ask for the same page. If the
                            // first request for page 1 fails, page becomes 0, and the next pull
                            // makes it 1 again.
                            page--;
                            refreshLayout.finishLoadMore(false);
                        }
                    }

                    @Override
                    public void onFailure(Call<Product> call, Throwable t) {
                        // A network error is handled the same way as an unsuccessful reply.
                        page--;
                        refreshLayout.finishLoadMore(false);
                    }
                });
    }

    public void doClickFollow(View view) {
        // A stored token is needed first; without one the login screen opens and no request is
        // sent.
        if (!isLoggedIn()) {
            goToLogin();
            return;
        }
        RequestBody requestBody = RequestBuilder.create(this)
                .put("type", 1)
                .put("shop_id", shopId)
                .build();
        RetrofitClient.getInstance(this).create(ApiService.class)
                .addFollow(requestBody)
                .enqueue(new Callback<Flag>() {
                    @Override
                    public void onResponse(Call<Flag> call, Response<Flag> response) {
                        Flag flag = response.body();
                        if (flag != null && flag.success) {
                            // The reply's type decides which toast and state to show, not the
                            // button's current text: 1 means followed, anything else unfollowed.
                            if (flag.type == 1) {
                                ToastUtils.showToast(getBaseContext(), "已关注");
                            } else {
                                ToastUtils.showToast(getBaseContext(), "已取消关注");
                                updateFollowState(0);
                            }
                            updateFollowState(flag.type);
                        }
                    }

                    @Override
                    public void onFailure(Call<Flag> call, Throwable t) {

                    }
                });
    }

    public void doShare(View view) {
        // The mini-program path carries the shop id. The thumbnail is shopBitmap, which is null
        // until the logo has loaded. Nothing is shared before the store info is in.
        if (storeDetail == null) {
            return;
        }
        String path = "/pages/business/business?shop_id=" + shopId;
        // The title puts in the store name, which is why storeDetail must be set first.
        String title = "我发现了一个很好的店铺@" + storeDetail.getName() + "，推荐给你！";
        WxShareHelper.getInstance(this).shareMiniProgram(path, title, shopBitmap);
    }

    /**
     * Only 1 counts as followed; any other value, 0 included, shows the unfollowed text, black
     * color and icon.
     */
    private void updateFollowState(int state) {
        if (state == 1) {
            followButton.setText("已关注");
            followButton.setTextColor(0xffee272b);
            // Context.getDrawable(int) exists only from API 21, so older devices keep whatever
            // drawable the layout set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                followButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawable(R.mipmap.ic_store_followed), null);
            }
        } else {
            followButton.setText("关注");
            followButton.setTextColor(Color.BLACK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                followButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawable(R.mipmap.ic_store_unfollow), null);
            }
        }
    }

    /**
     * Logged in means a non-empty token is stored under AppConfig.tokenKey; a missing key reads as
     * null and counts as logged out.
     */
    public boolean isLoggedIn() {
        String token = PreferenceUtils.getString(this, AppConfig.tokenKey, null);
        return !TextUtils.isEmpty(token);
    }

    private void goToLogin() {
        Intent intent = new Intent(this, WXLoginActivity.class);
        startActivity(intent);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Raised before the request, so loadProducts sends the next page; a failure lowers it
        // again.
        page++;
        loadProducts();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycling frees the scaled copy's pixels, and setting the field to null means the null
        // check here and doShare never see a recycled bitmap.
        if (shopBitmap != null) {
            shopBitmap.recycle();
            shopBitmap = null;
        }
    }
}
