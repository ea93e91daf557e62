/*
 * Lists the orders for one status, ten per page, and falls back to a spacer row plus recommended
 * products, fifteen per page, when the first order page is empty. A vlayout DelegateAdapter stacks
 * the order, spacer and product adapters in that order in one RecyclerView. The single load-more
 * callback pages orders while hasMoreOrders is true and pages products otherwise. Orders are
 * reloaded from page 1 on each onResume and whenever the order adapter reports that its list
 * became empty.
 */
package com.zenleren.interestingsale.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.zenleren.interestingsale.R;
import com.zenleren.interestingsale.adapter.OrderListAdapter;
import com.zenleren.interestingsale.adapter.ProductListAdapter;
import com.zenleren.interestingsale.adapter.RecommendTitleAdapter;
import com.zenleren.interestingsale.entity.OrderList;
import com.zenleren.interestingsale.entity.Product;
import com.zenleren.interestingsale.entity.ProductItem;
import com.zenleren.interestingsale.network.ApiService;
import com.zenleren.interestingsale.network.RetrofitClient;
import com.zenleren.interestingsale.util.RequestBuilder;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.LinkedList;
import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Listens for load-more and for the order adapter reporting an empty list; no refresh listener is
 * registered.
 */
public class OrderFragment extends BaseFragment implements OrderListAdapter.OnListEmptyListener, com.scwang.smart.refresh.layout.listener.OnLoadMoreListener {
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    /**
     * One-based order page; reset to 1 by onResume and onListEmpty.
     */
    private int page = 1;
    /**
     * One-based page of fallback products, reset to 1 when the first order page comes back empty.
     */
    private int productPage = 1;
    /**
     * Order status read from the arguments and sent with every order request; -1 when none was
     * given.
     */
    private int status = -1;
    /**
     * Decides what load-more pages. Any non-empty order page sets it true; only an empty first
     * page sets it false.
     */
    private boolean hasMoreOrders = false;
    private OrderListAdapter orderAdapter;
    private ProductListAdapter productAdapter;
    private RecommendTitleAdapter spacerAdapter;
    private com.alibaba.android.vlayout.DelegateAdapter delegateAdapter;
    private LinkedList<com.alibaba.android.vlayout.DelegateAdapter.Adapter> adapters;

    /**
     * The status is kept in the arguments bundle under "param" so initView can read it, including
     * after the fragment is recreated.
     */
    public static OrderFragment newInstance(int status) {
        OrderFragment fragment = new OrderFragment();
        Bundle args = new Bundle();
        args.putInt("param", status);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_order;
    }

    @Override
    public void initView(View view) {
        // Needs arguments as set by newInstance, since getArguments() returns null otherwise.
        status = getArguments().getInt("param", -1);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        recyclerView = view.findViewById(R.id.recyclerView);
        VirtualLayoutManager virtualLayoutManager = new VirtualLayoutManager(getActivity());
        virtualLayoutManager.setRecycleOffset(300);
        recyclerView.setLayoutManager(virtualLayoutManager);
        //设置成员适配器
        delegateAdapter = new com.alibaba.android.vlayout.DelegateAdapter(virtualLayoutManager, true);
        recyclerView.setAdapter(delegateAdapter);
        adapters = new LinkedList<>();

        refreshLayout.setOnLoadMoreListener(this);
    }

    @Override
    public void initData() {
        //order
        com.alibaba.android.vlayout.layout.LinearLayoutHelper orderHelper = new com.alibaba.android.vlayout.layout.LinearLayoutHelper();
        orderAdapter = new OrderListAdapter(getContext(), orderHelper);
        orderAdapter.setListener(this);
        adapters.add(orderAdapter);

        //spacer
        SingleLayoutHelper titleHelper = new SingleLayoutHelper();
        titleHelper.setMargin(0, 26, 0, 0);
        spacerAdapter = new RecommendTitleAdapter(getContext(), titleHelper);
        adapters.add(spacerAdapter);

        //product
        com.alibaba.android.vlayout.layout.LinearLayoutHelper productHelper = new com.alibaba.android.vlayout.layout.LinearLayoutHelper();
        productAdapter = new ProductListAdapter(getActivity(), productHelper);
        adapters.add(productAdapter);

        // Sections appear top to bottom as orders, spacer, then products.
        delegateAdapter.setAdapters(adapters);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starting at page 1 makes the response clear all sections, replacing stale orders or
        // fallback products.
        page = 1;
        loadOrders();
    }

    private void loadOrders() {
        RequestBody body = RequestBuilder.create(getContext())
                .put("status", status)
                .put("page", page)
                .put("page_size", 10)
                .build();
        RetrofitClient.getInstance(getContext()).create(ApiService.class)
                .getOrderList(body)
                .enqueue(new Callback<OrderList>() {
                    @Override
                    public void onResponse(Call<OrderList> call, Response<OrderList> response) {
                        OrderList orderResp = response.body();
                        if (null != orderResp && orderResp.isSuccess()) {
                            List<OrderList.ListBean> retList = orderResp.getList();
                            // A first page rebuilds the screen: all three sections are emptied,
                            // including fallback products from an earlier empty result, and
                            // load-more is re-enabled.
                            if (page == 1) {
                                orderAdapter.clear();
                                spacerAdapter.clear();
                                productAdapter.clear();
                                refreshLayout.finishRefresh();
                                refreshLayout.setNoMoreData(false);
                            }

                            if (null != retList && retList.size() > 0) {
                                // A non-empty page keeps load-more on orders; a later empty page
                                // only ends load-more and leaves hasMoreOrders true.
                                hasMoreOrders = true;
                                orderAdapter.addAll(retList);
                                refreshLayout.finishLoadMore();
                            } else {
                                if (page == 1) {
                                    hasMoreOrders = false;
                                    // No orders at all, so the screen switches to recommended
                                    // products starting from their first page.
                                    productPage = 1;
                                    loadProducts();
                                } else {
                                    refreshLayout.finishLoadMoreWithNoMoreData();
                                }
                            }
                        } else {
                            // An unsuccessful or empty body goes through onFailure, which ignores
                            // the throwable.
                            onFailure(call, null);
                        }
                    }

                    @Override
                    public void onFailure(Call<OrderList> call, Throwable t) {
                        // The failed page is asked for again by the next load-more.
                        page--;
                        // Example: if page 1 fails, page becomes 0 and the next load-more requests
                        // page 1 again, whose response then clears the sections.
                        refreshLayout.finishLoadMore(false);
                    }
                });
    }

    private void loadProducts() {
        RequestBody body = RequestBuilder.create(getContext())
                .put("page", productPage)
                .put("page_size", 15)
                .build();
        RetrofitClient.getInstance(getContext()).create(ApiService.class)
                .getIndexList(body)
                .enqueue(new Callback<Product>() {
                    @Override
                    public void onResponse(Call<Product> call, Response<Product> response) {
                        Product productResp = response.body();
                        if (null != productResp && productResp.success) {
                            // Load-more is finished on each successful response; an empty list
                            // then also marks that there is no more data.
                            refreshLayout.finishLoadMore();
                            List<ProductItem> list = productResp.data;
                            if (null != list && list.size() > 0) {
                                // The first product page replaces earlier products and re-adds the
                                // spacer placeholder, so the spacer appears only together with
                                // products.
                                if (productPage == 1) {
                                    productAdapter.clear();
                                    spacerAdapter.clear();
                                    spacerAdapter.addPlaceholder();
                                }
                                productAdapter.addAll(list);
                            } else {
                                refreshLayout.finishLoadMoreWithNoMoreData();
                            }
                        } else {
                            onFailure(call, null);
                        }
                    }

                    @Override
                    public void onFailure(Call<Product> call, Throwable t) {
                        // Example: a load-more raises productPage from 2 to 3; if it fails,
                        // productPage returns to 2 so the next load-more asks for 3 again.
                        productPage--;
                        refreshLayout.finishLoadMore(false);
                    }
                });
    }

    @Override
    public void onLoadMore(@NonNull com.scwang.smart.refresh.layout.api.RefreshLayout refreshlayout) {
        // While orders keep arriving, load-more pages orders; after an empty first order page, it
        // pages products.
        if (hasMoreOrders) {
            page++;
            loadOrders();
        } else {
            productPage++;
            loadProducts();
        }
    }

    @Override
    public void onListEmpty() {
        // Called by the order adapter when its list empties; reloading page 1 shows either the
        // remaining orders or the product fallback.
        page = 1;
        loadOrders();
    }

}
