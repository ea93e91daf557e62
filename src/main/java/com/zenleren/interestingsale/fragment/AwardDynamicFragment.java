/*
 * Shows a paged list of award entries from the server in a RecyclerView inside a
 * SmartRefreshLayout. initView finds the views and registers the fragment as the load-more
 * listener. initData attaches the adapter and requests the first page, and each load-more raises
 * page and requests the next one. A response for page 1 clears the adapter first; an empty page 1
 * shows the empty view, and an empty later page tells the layout there is no more data. Whenever
 * the fragment becomes visible, it reloads from page 1.
 */
package com.zenleren.interestingsale.fragment;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zenleren.interestingsale.R;
import com.zenleren.interestingsale.adapter.AwardListAdapter;
import com.zenleren.interestingsale.entity.AllAwardList;
import com.zenleren.interestingsale.network.ApiService;
import com.zenleren.interestingsale.network.RetrofitClient;
import com.zenleren.interestingsale.util.RequestBuilder;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AwardDynamicFragment extends BaseFragment implements OnLoadMoreListener {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private View unLoginView;
    private TextView emptyText;
    private AwardListAdapter adapter;

    /**
     * 1-based page number. onLoadMore raises it before the request and onFailure lowers it again,
     * so after a failure it names the last page that loaded.
     */
    private int page = 1;

    /**
     * The argument is ignored; the fragment gets no arguments bundle.
     */
    public static AwardDynamicFragment newInstance(String param) {

        return new AwardDynamicFragment();
    }

    @Override
    public int getLayoutId() {
        // The layout must contain the refreshLayout, recyclerView, unLogin_view and tv_empty ids
        // that initView looks up.
        return R.layout.fragment_my_follow;
    }

    @Override
    public void initView(View view) {
        refreshLayout = view.findViewById(R.id.refreshLayout);
        recyclerView = view.findViewById(R.id.recyclerView);
        unLoginView = view.findViewById(R.id.unLogin_view);
        emptyText = view.findViewById(R.id.tv_empty);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);

        // Only load-more is hooked up here; page 1 is loaded by initData and again by
        // setUserVisibleHint.
        refreshLayout.setOnLoadMoreListener(this);
    }

    @Override
    public void initData() {
        adapter = new AwardListAdapter(getContext());
        recyclerView.setAdapter(adapter);

        loadData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);
        if (isVisible) {
            // Resetting to page 1 makes the response replace the list instead of appending to it.
            page = 1;
            loadData();
        }
    }

    private void loadData() {
        // Each request asks for a fixed page size of 10 at the current page.
        RequestBody body = RequestBuilder.create(getContext())
                .put("page", page)
                .put("page_size", 10)
                .build();

        RetrofitClient.getInstance(getContext())
                .create(ApiService.class)
                .getAwardDynamicList(body)
                .enqueue(new Callback<AllAwardList>() {
                    @Override
                    public void onResponse(Call<AllAwardList> call, Response<AllAwardList> response) {
                        AllAwardList awardDynamic = response.body();
                        // A null body or a body with success false is handled the same way as a
                        // network failure.
                        if (awardDynamic != null && awardDynamic.success) {
                            List<AllAwardList.AllAwardBean> list = awardDynamic.list;
                            // The clear must run before addAll, or a reload of page 1 would append
                            // to the old rows.
                            if (page == 1) {
                                adapter.clear();
                                refreshLayout.finishRefresh();
                                refreshLayout.setNoMoreData(false);
                            }
                            // A short page still counts as data. With 25 entries, pages 1 and 2
                            // hold 10 each and page 3 holds 5, so only the empty page 4 triggers
                            // the no-more-data state.
                            if (list != null && list.size() > 0) {
                                adapter.addAll(list);
                                unLoginView.setVisibility(View.GONE);
                                refreshLayout.finishLoadMore();
                            } else {
                                // An empty first page means there is nothing to show at all, so
                                // the shared placeholder view is reused with the empty-list text.
                                if (page == 1) {
                                    unLoginView.setVisibility(View.VISIBLE);
                                    emptyText.setVisibility(View.VISIBLE);
                                    emptyText.setText("暂无获奖动态");
                                } else {
                                    refreshLayout.finishLoadMoreWithNoMoreData();
                                }
                            }
                        } else {
                            // The throwable is passed as null; onFailure never reads it.
                            onFailure(call, null);
                        }
                    }
                    // A failed call leaves the list and the empty views unchanged; the failed page
                    // is asked for again by the next load more.
                    @Override
                    public void onFailure(Call<AllAwardList> call, Throwable t) {
                        // If page 1 fails, page drops to 0, and the next load-more asks for page 1
                        // again.
                        page--;
                        refreshLayout.finishLoadMore(false);
                    }
                });
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        page ++;
        loadData();
    }
}
