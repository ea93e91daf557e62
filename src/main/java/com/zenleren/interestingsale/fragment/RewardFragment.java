/*
 * Shows a paged list of reward records in one of two modes chosen by the type argument: 0 loads
 * unclaimed records, and any other value loads claimed records, each from its own endpoint into
 * the same RewardAdapter. Both loaders share the page counter, the LoadRecyclerView's loading and
 * no-more flags, and a text view for the empty state. onResume starts again from page 1, and the
 * list's load-more callback raises the page and calls the loader for the same mode.
 */
package com.zenleren.interestingsale.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.zenleren.interestingsale.R;
import com.zenleren.interestingsale.adapter.RewardAdapter;
import com.zenleren.interestingsale.entity.RewardList;
import com.zenleren.interestingsale.network.ApiService;
import com.zenleren.interestingsale.network.RetrofitClient;
import com.zenleren.interestingsale.util.RequestBuilder;
import com.zenleren.interestingsale.view.LoadRecyclerView;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Load-more comes from LoadRecyclerView's own listener, not from a refresh layout.
 */
public class RewardFragment extends BaseFragment implements LoadRecyclerView.LoadMoreListener {
    private LoadRecyclerView loadRecyclerView;
    /**
     * One-based page shared by both loaders; reset in onResume, raised by onLoadMore and lowered
     * on failure.
     */
    private int page = 1;
    /**
     * 0 selects unclaimed records; every other value selects claimed ones.
     */
    private int type;
    private RewardAdapter rewardAdapter;
    /**
     * Shown with a message for the current mode only when the first page comes back empty.
     */
    private TextView emptyView;

    public static RewardFragment newInstance(int type) {
        RewardFragment fragment = new RewardFragment();
        Bundle args = new Bundle();
        args.putInt("param", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_coupon;
    }

    @Override
    public void initView(View view) {
        // getInt without a default returns 0 when the key is absent, which means unclaimed mode;
        // getArguments() must not be null, as newInstance ensures.
        type = getArguments().getInt("param");
        emptyView = view.findViewById(R.id.tv_empty);
        loadRecyclerView = view.findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        loadRecyclerView.setLayoutManager(linearLayoutManager);
        loadRecyclerView.setLoadMoreListener(this);
    }

    @Override
    public void initData() {
        // The adapter receives the same type as the fragment, so it knows which mode's rows it
        // holds.
        rewardAdapter = new RewardAdapter(getContext(), type);
        loadRecyclerView.setAdapter(rewardAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page is reset before loading so the first response replaces the current rows, and
        // the later pages can be loaded again.
        page = 1;
        // Re-enables load-more, which an earlier empty page may have turned off.
        loadRecyclerView.setNoMore(false);
        if (type == 0) {
            loadUnclaimed();
        } else {
            loadClaimed();
        }
    }

    private void loadClaimed() {
        // Only the page number is sent; no page size is given.
        RequestBody body = RequestBuilder.create(getContext()).put("page", page).build();
        RetrofitClient.getInstance(getContext()).create(ApiService.class)
                .getAcquisitionList(body)
                .enqueue(new Callback<RewardList>() {
                    @Override
                    public void onResponse(Call<RewardList> call, Response<RewardList> response) {
                        RewardList list = response.body();
                        if (null != list && list.isSuccess()) {
                            List<RewardList.ListBean> retList = list.getList();
                            if (null != retList && retList.size() > 0) {
                                // Page 1 replaces the rows; an empty first page clears them below.
                                if (page == 1) {
                                    rewardAdapter.clear();
                                }
                                // Later pages are appended after the rows already shown.
                                rewardAdapter.addAll(retList);
                                emptyView.setVisibility(View.GONE);
                                // Lets the list trigger its next load-more.
                                loadRecyclerView.setLoadingFinished(true);
                            } else {
                                if (page == 1) {
                                    rewardAdapter.clear();
                                    emptyView.setVisibility(View.VISIBLE);
                                    emptyView.setText("暂无领取记录");
                                } else {
                                    // An empty later page turns off further load-more.
                                    loadRecyclerView.setNoMore(true);
                                }
                            }
                        } else {
                            // An unsuccessful or empty body goes through onFailure, which ignores
                            // the throwable.
                            onFailure(call, null);
                        }
                    }

                    @Override
                    public void onFailure(Call<RewardList> call, Throwable t) {
                        // The failed page is asked for again by the next load more.
                        page--;
                        // Example: onLoadMore raises page from 2 to 3; a failure sets it back to 2
                        // so the next load-more asks for 3 again. If page 1 fails, page drops to 0
                        // and the next load-more requests page 1.
                        loadRecyclerView.setLoadingFinished(true);
                    }
                });
    }

    private void loadUnclaimed() {
        RequestBody body = RequestBuilder.create(getContext()).put("page", page).build();
        RetrofitClient.getInstance(getContext()).create(ApiService.class)
                .getFreeCanList(body)
                .enqueue(new Callback<RewardList>() {
                    @Override
                    public void onResponse(Call<RewardList> call, Response<RewardList> response) {
                        RewardList list = response.body();
                        if (null != list && list.isSuccess()) {
                            List<RewardList.ListBean> retList = list.getList();
                            // Clearing happens before the emptiness check, so an empty first page
                            // leaves the list blank.
                            if (page == 1) {
                                rewardAdapter.clear();
                            }

                            if (null != retList && retList.size() > 0) {
                                rewardAdapter.addAll(retList);
                                emptyView.setVisibility(View.GONE);
                                loadRecyclerView.setLoadingFinished(true);
                            } else {
                                if (page == 1) {
                                    // The rows were already cleared above, so an empty first page
                                    // only needs the empty message.
                                    emptyView.setVisibility(View.VISIBLE);
                                    emptyView.setText("暂无未领取记录");
                                } else {
                                    // An empty later page turns off further load-more.
                                    loadRecyclerView.setNoMore(true);
                                }
                            }
                        } else {
                            // An unsuccessful or empty body goes through onFailure, which ignores
                            // the throwable.
                            onFailure(call, null);
                        }
                    }

                    @Override
                    public void onFailure(Call<RewardList> call, Throwable t) {
                        // The failed page is asked for again by the next load more.
                        page--;
                        // Ends the loading state so a later load-more can retry the page restored
                        // just above.
                        loadRecyclerView.setLoadingFinished(true);
                    }
                });
    }

    @Override
    public void onLoadMore() {
        // Raised before the request; the loader's onFailure lowers it again if the request fails.
        page++;
        if (type == 0) {
            loadUnclaimed();
        } else {
            loadClaimed();
        }
    }
}
