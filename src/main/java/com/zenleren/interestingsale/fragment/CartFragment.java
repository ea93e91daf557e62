/*
 * Shows the shopping cart above a spacer row and a two-column grid of recommended products, all in
 * one RecyclerView whose vlayout DelegateAdapter stacks three child adapters in the order they are
 * added. The cart is fetched again on each onResume and on pull-to-refresh, but only while a login
 * token is stored. Products are fetched once from initData and then paged by refresh and load-more
 * through the shared page and loadingMore fields. The cart adapter reports selection changes
 * through onSelectionChanged, which keeps the chosen SKUs and a cross-store flag for the settle
 * button and updates the total and the button text.
 */
package com.zenleren.interestingsale.fragment;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.zenleren.interestingsale.R;
import com.zenleren.interestingsale.activity.FillOrderActivity;
import com.zenleren.interestingsale.adapter.ProductGridDelegateAdapter;
import com.zenleren.interestingsale.adapter.RecommendTitleAdapter;
import com.zenleren.interestingsale.adapter.ShopCarAdapter;
import com.zenleren.interestingsale.entity.Product;
import com.zenleren.interestingsale.entity.ProductItem;
import com.zenleren.interestingsale.entity.ShopCarList;
import com.zenleren.interestingsale.entity.SkuItem;
import com.zenleren.interestingsale.util.AppConfig;
import com.zenleren.interestingsale.util.PreferenceUtils;
import com.zenleren.interestingsale.util.RequestBuilder;
import com.zenleren.interestingsale.util.ToastUtils;
import com.zenleren.interestingsale.network.ApiService;
import com.zenleren.interestingsale.network.RetrofitClient;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment is its own listener for the settle button, for cart selection changes, and for both
 * pull-to-refresh and load-more on the refresh layout.
 */
public class CartFragment extends BaseFragment implements View.OnClickListener, ShopCarAdapter.SelectionListener, com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener {
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;

    private com.alibaba.android.vlayout.DelegateAdapter delegateAdapter;
    private LinkedList<com.alibaba.android.vlayout.DelegateAdapter.Adapter> adapters;

    private ShopCarAdapter cartAdapter;
    private ProductGridDelegateAdapter productAdapter;
    private RecommendTitleAdapter spacerAdapter;

    private TextView clearButton;
    private RelativeLayout bottomBar;
    private TextView totalPriceView;

    /**
     * Decides how a product response is applied: false replaces the grid, true appends a page.
     * Only onLoadMore sets it and only onRefresh clears it, so it stays true between load-mores
     * until the next refresh.
     */
    private boolean loadingMore;
    /**
     * One-based page of recommended products sent with each request; raised before a load-more and
     * lowered again when that load fails.
     */
    private int page = 1;

    /**
     * SKUs last reported as selected by the cart adapter; null until the first selection callback,
     * and handed whole to the order screen.
     */
    private List<SkuItem> selectedSkus;

    /**
     * Set from the cart adapter; while true, the settle button only shows a notice and never opens
     * the order screen.
     */
    private boolean crossStore = false;

    public static CartFragment newInstance() {
        return new CartFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_shopcar;
    }

    @Override
    public void initView(View view) {
        TextView titleView = view.findViewById(R.id.tv_title);
        titleView.setText("购物车");

        refreshLayout = view.findViewById(R.id.refreshLayout);
        recyclerView = view.findViewById(R.id.recyclerView);
        bottomBar = view.findViewById(R.id.rl_bottom);
        totalPriceView = view.findViewById(R.id.total_price);
        clearButton = view.findViewById(R.id.goClear);

        VirtualLayoutManager virtualLayoutManager = new VirtualLayoutManager(getActivity());
        virtualLayoutManager.setRecycleOffset(300);
        recyclerView.setLayoutManager(virtualLayoutManager);
        //设置成员适配器
        delegateAdapter = new com.alibaba.android.vlayout.DelegateAdapter(virtualLayoutManager, true);
        // The delegate adapter is attached while still empty; its child adapters are supplied
        // later in initData.
        recyclerView.setAdapter(delegateAdapter);
        // The order of this list is the vertical order of the sections; initData fills it, so it
        // must exist before initData runs.
        adapters = new LinkedList<>();

        refreshLayout.setOnRefreshLoadMoreListener(this);
        clearButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        //cart
        com.alibaba.android.vlayout.layout.LinearLayoutHelper cartHelper = new com.alibaba.android.vlayout.layout.LinearLayoutHelper();
        // Cart rows are separated by a divider height of 30.
        cartHelper.setDividerHeight(30);
        cartAdapter = new ShopCarAdapter(getContext(), cartHelper);
        cartAdapter.setSelectionListener(this);
        adapters.add(cartAdapter);

        //spacer
        SingleLayoutHelper titleHelper = new SingleLayoutHelper();
        // Only a top margin of 26 separates the spacer row from the cart rows above it.
        titleHelper.setMargin(0, 26, 0, 0);
        spacerAdapter = new RecommendTitleAdapter(getContext(), titleHelper);
        adapters.add(spacerAdapter);

        //product
        com.alibaba.android.vlayout.layout.GridLayoutHelper helper = new com.alibaba.android.vlayout.layout.GridLayoutHelper(2);
        // Equal weights split each grid row into two halves, with a gap of 6 between cells on the
        // given opaque background colour.
        helper.setWeights(new float[]{50, 50});
        helper.setGap(6);
        helper.setBgColor(0xFFF2F2F2);
        productAdapter = new ProductGridDelegateAdapter(getActivity(), helper);
        adapters.add(productAdapter);

        // Sections appear top to bottom as cart, spacer, then product grid.
        delegateAdapter.setAdapters(adapters);

        // Products are loaded once here. onResume only reloads the cart, and later product loads come
        // from refresh and load-more.
        loadProducts();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cart is requested again each time the fragment comes back to the foreground.
        loadCart();
    }

    private void loadCart() {
        // Without a stored token, no request is made and the cart rows are cleared instead.
        if (isLoggedIn()) {
            RequestBody body = RequestBuilder.create(getContext()).build();
            RetrofitClient.getInstance(getContext()).create(ApiService.class)
                    .getShopCarList(body)
                    .enqueue(new Callback<ShopCarList>() {
                        @Override
                        public void onResponse(Call<ShopCarList> call, Response<ShopCarList> response) {
                            ShopCarList resp = response.body();
                            if (null != resp && resp.isSuccess()) {
                                List<ShopCarList.ListBean> list = resp.getList();
                                if (null != list) {
                                    // Rows are replaced only when a list arrives; a null list, an
                                    // unsuccessful body or a failure leaves the previous rows and
                                    // bottom bar as they were.
                                    cartAdapter.clear();
                                    if (list.size() > 0) {
                                        cartAdapter.addAll(list);
                                        // The total is recomputed after the rows are replaced and
                                        // before the bottom bar is shown.
                                        cartAdapter.recalculateTotal();
                                        bottomBar.setVisibility(View.VISIBLE);
                                    } else {
                                        // An empty cart hides the bottom bar with its total and
                                        // settle button.
                                        bottomBar.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }

                        // Cart request failures are ignored, so the screen keeps its last cart
                        // state.
                        @Override
                        public void onFailure(Call<ShopCarList> call, Throwable t) {
                        }
                    });
        } else {
            // Logged out: the cart rows are emptied, but the bottom bar's visibility is not
            // changed here.
            cartAdapter.clear();
        }
    }

    private void loadProducts() {
        // Asks for one page of 20 products, using the current value of page.
        RequestBody body = RequestBuilder.create(getContext())
                .put("page", page)
                .put("page_size", 20)
                .build();
        RetrofitClient.getInstance(getContext()).create(ApiService.class)
                .getIndexList(body)
                .enqueue(new Callback<Product>() {
                    @Override
                    public void onResponse(Call<Product> call, Response<Product> response) {
                        Product product = response.body();
                        if (null != product && product.success) {
                            List<ProductItem> items = product.data;
                            // A first load or a refresh rebuilds the grid and re-enables
                            // load-more, which an earlier empty page may have turned off.
                            if (!loadingMore) {
                                refreshLayout.finishRefresh();
                                refreshLayout.setNoMoreData(false);
                                productAdapter.clear();
                                spacerAdapter.clear();
                                if (null != items && items.size() > 0) {
                                    productAdapter.addAll(items);
                                    // The spacer placeholder is added only together with products,
                                    // so nothing sits above an empty grid.
                                    spacerAdapter.addPlaceholder();
                                }
                            } else {
                                // A load-more page is appended; an empty page tells the layout
                                // that there is no more data.
                                if (null != items && items.size() > 0) {
                                    productAdapter.addAll(items);
                                    refreshLayout.finishLoadMore();
                                } else {
                                    refreshLayout.finishLoadMoreWithNoMoreData();
                                }
                            }
                        } else {
                            // An unsuccessful or empty body is handled as a failure; onFailure
                            // never reads the throwable, so passing null here works.
                            onFailure(call, null);
                        }
                    }

                    @Override
                    public void onFailure(Call<Product> call, Throwable t) {
                        // A failed load-more page is asked for again by the next load-more.
                        if (loadingMore) {
                            // Example: a load-more raises page from 2 to 3; if that request fails,
                            // page returns to 2 so the next load-more asks for page 3 again.
                            page--;
                            refreshLayout.finishLoadMore(false);
                        } else {
                            // A failed first load or refresh leaves page unchanged and only ends
                            // the refresh animation.
                            refreshLayout.finishRefresh(false);
                        }
                    }
                });
    }

    @Override
    public void onRefresh(@NonNull com.scwang.smart.refresh.layout.api.RefreshLayout refreshlayout) {
        // Clearing the flag and resetting page make the next product response replace the grid
        // from page 1; the cart is reloaded alongside it.
        loadingMore = false;
        page = 1;
        loadCart();
        loadProducts();
    }

    @Override
    public void onLoadMore(@NonNull com.scwang.smart.refresh.layout.api.RefreshLayout refreshlayout) {
        loadingMore = true;
        // Raised before the request is sent; onFailure lowers it again.
        page++;
        loadProducts();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goClear:
                // The cross-store flag is checked first, so it blocks settling even when items are
                // chosen; otherwise at least one selected SKU is required.
                if (!crossStore) {
                    if (null != selectedSkus && selectedSkus.size() > 0) {
                        settle();
                    } else {
                        ToastUtils.showToast(getContext(), "请选择要结算的商品");
                    }
                } else {
                    ToastUtils.showToast(getContext(), "亲，暂不支持跨店铺结算哦~~");
                }
                break;
        }
    }

    public void settle() {
        Intent intent = new Intent(getContext(), FillOrderActivity.class);
        // The cast compiles for any List, but throws ClassCastException at runtime if the list
        // object reported by the adapter is not Serializable.
        intent.putExtra("skuList", (Serializable) selectedSkus);
        startActivity(intent);
    }

    public boolean isLoggedIn() {
        // Counts as logged in when a non-empty token is stored; an absent token reads as null,
        // which isEmpty treats as empty.
        return !TextUtils.isEmpty(PreferenceUtils.getString(getContext(), AppConfig.tokenKey, null));
    }

    @Override
    public void onSelectionChanged(int total, int count, boolean crossStore, List<SkuItem> skuItems) {
        // Kept for the settle button, which reads both values on its next click.
        this.selectedSkus = skuItems;
        this.crossStore = crossStore;
        // The total is shown only while the cart has rows; otherwise the bottom bar is hidden.
        if (cartAdapter.items.size() > 0) {
            // total is divided by 100 exactly, with no trailing zeros added: 1999 gives "19.99",
            // 500 gives "5" and 50 gives "0.5".
            String amount = BigDecimal.valueOf(total).divide(new BigDecimal(100)).toString();
            // The span set below covers only the first character, the currency sign, sizing it to
            // 38 pixels while the amount keeps the view's own size.
            SpannableStringBuilder ssb = new SpannableStringBuilder("￥" + amount);
            // 字体绝对大小
            ssb.setSpan(new AbsoluteSizeSpan(38), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            totalPriceView.setText(ssb);
            // The button label ends with the selected count in parentheses, such as (3) for three
            // items.
            clearButton.setText("去结算(" + count + ")");
        } else {
            bottomBar.setVisibility(View.GONE);
        }
    }
}
