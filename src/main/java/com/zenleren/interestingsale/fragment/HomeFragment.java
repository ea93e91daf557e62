/*
 * Builds a home feed as one RecyclerView made of four stacked vlayout sections: a banner list, a
 * four-column topic grid, a single daily-new block and a product list, each with its own adapter
 * inside a DelegateAdapter. initData relies on the layout manager, DelegateAdapter and adapter
 * list that initView creates. Each section is filled by its own asynchronous request, and the
 * requests may finish in any order because each callback writes only to its own adapter. Only the
 * product request drives the SmartRefreshLayout's refresh and load-more states, using page and
 * loadingMore, which onRefresh and onLoadMore set before it runs.
 */
package com.zenleren.interestingsale.fragment;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.zenleren.interestingsale.R;
import com.zenleren.interestingsale.adapter.BannerAdapter;
import com.zenleren.interestingsale.adapter.NewArrivalAdapter;
import com.zenleren.interestingsale.adapter.ProductListAdapter;
import com.zenleren.interestingsale.adapter.TopicAdapter;
import com.zenleren.interestingsale.entity.Banner;
import com.zenleren.interestingsale.entity.BannerItem;
import com.zenleren.interestingsale.entity.DailyNew;
import com.zenleren.interestingsale.entity.Product;
import com.zenleren.interestingsale.entity.ProductItem;
import com.zenleren.interestingsale.entity.Topic;
import com.zenleren.interestingsale.network.ApiService;
import com.zenleren.interestingsale.network.RetrofitClient;
import com.zenleren.interestingsale.util.RequestBuilder;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeFragment extends BaseFragment implements com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener {
    private RecyclerView recyclerView;
    private DelegateAdapter delegateAdapter;
    private SmartRefreshLayout refreshLayout;
    /**
     * Section adapters in the order they are added in initData, which is the order the sections
     * appear on screen.
     */
    private LinkedList<DelegateAdapter.Adapter> delegateAdapters;
    private BannerAdapter bannerAdapter;
    private TopicAdapter topicAdapter;
    private ProductListAdapter productAdapter;
    private NewArrivalAdapter dailyNewAdapter;
    /**
     * 1-based product page sent with each product request. onRefresh resets it to 1, onLoadMore
     * increments it, and a failed load-more page decrements it.
     */
    private int page = 1;
    /**
     * Read by the product callback when the response arrives, to choose between replacing rows and
     * appending them. Its initial false makes the first load from initData a replace.
     */
    private boolean loadingMore;
    /**
     * Rebuilt with exactly one entry on each successful daily-new response and passed to the
     * adapter's addAll, so the block has one item.
     */
    private ArrayList<String> dailyNewTitles = new ArrayList<>();

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public void initView(View view) {
        ((TextView) view.findViewById(R.id.tv_title)).setText("趣特卖");

        refreshLayout = view.findViewById(R.id.refreshLayout);
        recyclerView = view.findViewById(R.id.recyclerView);

        VirtualLayoutManager layoutManager = new VirtualLayoutManager(getActivity());
        layoutManager.setRecycleOffset(300);
        recyclerView.setLayoutManager(layoutManager);

        // The true flag tells DelegateAdapter that item view types are consistent across
        // sub-adapters, so equal types from different sections are treated as the same kind of
        // view.
        delegateAdapter = new DelegateAdapter(layoutManager, true);
        recyclerView.setAdapter(delegateAdapter);
        delegateAdapters = new LinkedList<>();
        // Pull and load-more gestures both call back into this fragment's onRefresh and
        // onLoadMore.
        refreshLayout.setOnRefreshLoadMoreListener(this);

    }

    /**
     * Creates the four sections and registers them before any data exists, then starts all four
     * requests. Every adapter starts empty and is filled by its callback.
     */
    @Override
    public void initData() {
        com.alibaba.android.vlayout.layout.LinearLayoutHelper bannerHelper = new com.alibaba.android.vlayout.layout.LinearLayoutHelper();
        bannerAdapter = new BannerAdapter(getActivity(), bannerHelper);
        delegateAdapters.add(bannerAdapter);

        com.alibaba.android.vlayout.layout.GridLayoutHelper gridLayoutHelper = new com.alibaba.android.vlayout.layout.GridLayoutHelper(4);
        gridLayoutHelper.setBgColor(Color.WHITE);
        // Four equal weights split each row into quarters, so the grid shows four topics per row.
        gridLayoutHelper.setWeights(new float[]{25f, 25f, 25f, 25f});
        topicAdapter = new TopicAdapter(getActivity(), gridLayoutHelper);
        delegateAdapters.add(topicAdapter);

        SingleLayoutHelper dailyNewHelper = new SingleLayoutHelper();
        // The top margin of 18 separates the daily-new block from the topic grid above it.
        dailyNewHelper.setMargin(0, 18, 0, 0);
        dailyNewHelper.setBgColor(Color.WHITE);
        dailyNewAdapter = new NewArrivalAdapter(getActivity(), dailyNewHelper);
        delegateAdapters.add(dailyNewAdapter);

        com.alibaba.android.vlayout.layout.LinearLayoutHelper productLayoutHelper = new com.alibaba.android.vlayout.layout.LinearLayoutHelper();
        productAdapter = new ProductListAdapter(getActivity(), productLayoutHelper);
        delegateAdapters.add(productAdapter);

        delegateAdapter.setAdapters(delegateAdapters);
        loadBanners();
        loadTopics();
        loadDailyNews();
        loadProducts();
    }

    /**
     * Requests 15 products for the current page. A null body, success false or a transport failure
     * leaves the list as it was and ends the refresh or load-more as failed.
     */
    private void loadProducts() {
        RequestBody body = RequestBuilder.create(getContext())
                .put("page", page)
                .put("page_size", 15)
                .build();
        RetrofitClient.getInstance(getContext()).create(ApiService.class).getIndexList(body).enqueue(new Callback<Product>() {
            @Override
            public void onResponse(Call<Product> call, Response<Product> response) {
                Product product = response.body();
                if (product != null) {
                    if (product.success) {
                        List<ProductItem> productItems = product.data;
                        // Refresh or initial-load path. clear() drops rows from earlier pages
                        // before the new first page is added. setNoMoreData(false) turns load-more
                        // back on after an earlier empty page ended it.
                        if (!loadingMore) {
                            refreshLayout.finishRefresh();
                            refreshLayout.setNoMoreData(false);
                            productAdapter.clear();
                            if (productItems != null && productItems.size() > 0)
                                productAdapter.addAll(productItems);
                        } else {
                            // Load-more path: rows are only appended. An empty page calls
                            // finishLoadMoreWithNoMoreData() instead of finishLoadMore().
                            if (productItems != null && productItems.size() > 0) {
                                productAdapter.addAll(productItems);
                                refreshLayout.finishLoadMore();
                            } else {
                                refreshLayout.finishLoadMoreWithNoMoreData();
                            }
                        }
                        return;
                    }
                }
                // A null body or success false takes the same path as a transport failure, with a
                // null Throwable, which onFailure never reads.
                onFailure(call, null);
            }

            @Override
            public void onFailure(Call<Product> call, Throwable t) {
                // A failed load-more page is asked for again by the next load-more.
                if (loadingMore) {
                    // For example, onLoadMore raises page from 2 to 3. If that request fails, page
                    // goes back to 2, so the next onLoadMore asks for 3 again.
                    page--;
                    refreshLayout.finishLoadMore(false);
                } else {
                    refreshLayout.finishRefresh(false);
                }
            }
        });
    }

    /**
     * On success, the adapter is reset to one item and receives the whole response through
     * updateData. A failure or success false leaves the block as it was.
     */
    private void loadDailyNews() {
        RequestBody body = RequestBuilder.create(getContext())
                .build();
        RetrofitClient.getInstance(getContext()).create(ApiService.class).getDailyNew(body).enqueue(new Callback<DailyNew>() {
            @Override
            public void onResponse(Call<DailyNew> call, Response<DailyNew> response) {
                DailyNew dailyNew = response.body();
                if (dailyNew != null) {
                    if (dailyNew.success) {
                        dailyNewTitles.clear();
                        dailyNewTitles.add("");
                        dailyNewAdapter.clear();
                        dailyNewAdapter.addAll(dailyNewTitles);
                        dailyNewAdapter.updateData(dailyNew);
                    }
                }
            }

            @Override
            public void onFailure(Call<DailyNew> call, Throwable t) {

            }
        });
    }

    /**
     * The grid is replaced only when the returned list is non-empty, so an empty list or a failure
     * keeps the topics already on screen.
     */
    private void loadTopics() {
        RequestBody body = RequestBuilder.create(getContext())
                .build();

        RetrofitClient.getInstance(getContext()).create(ApiService.class).getTopic(body).enqueue(new Callback<Topic>() {
            @Override
            public void onResponse(Call<Topic> call, Response<Topic> response) {
                Topic topic = response.body();
                if (topic != null) {
                    if (topic.isSuccess()) {
                        List<Topic.TopicItem> topicItems = topic.getTopicList();
                        if (topicItems != null && topicItems.size() > 0) {
                            topicAdapter.clear();
                            topicAdapter.addAll(topicItems);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<Topic> call, Throwable t) {

            }
        });
    }

    /**
     * setBanners is called only with a non-empty list. An empty list, success false or a failure
     * leaves the current banners in place.
     */
    private void loadBanners() {
        RequestBody body = RequestBuilder.create(getContext())
                .build();
        RetrofitClient.getInstance(getContext()).create(ApiService.class).getBannerList(body).enqueue(new Callback<Banner>() {
            @Override
            public void onResponse(Call<Banner> call, Response<Banner> response) {
                Banner banner = response.body();
                if (banner != null) {
                    if (banner.success) {
                        List<BannerItem> bannerItems = banner.list;
                        if (bannerItems != null && bannerItems.size() > 0) {
                            bannerAdapter.setBanners(bannerItems);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<Banner> call, Throwable t) {

            }
        });
    }

    // Pull-to-refresh: reload every section from the first page
    @Override
    public void onRefresh(com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
        // Cleared before loadProducts so that the product callback replaces rows instead of
        // appending them.
        loadingMore = false;
        page = 1;
        loadBanners();
        loadTopics();
        loadDailyNews();
        loadProducts();
    }


    // Load more: fetch the next product page
    @Override
    public void onLoadMore(@NonNull com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
        loadingMore = true;
        // Incremented before the request so the body carries the next page. For example, after the
        // first page, page goes from 1 to 2.
        page++;
        loadProducts();
    }
}
