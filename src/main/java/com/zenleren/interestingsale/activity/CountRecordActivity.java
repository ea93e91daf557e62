/*
 * Shows the user's count records ten per page, adding each page to the list as the user pulls up
 * to load more. loadData fetches page 1, and onLoadMore raises page and fetches the next. Rows go
 * straight into the adapter. An empty page, even the first, tells the refresh layout there is no
 * more data. On the first page it also shows the empty view. A failed request lowers page again,
 * but never below 1.
 */
package com.zenleren.interestingsale.activity;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zenleren.interestingsale.R;
import com.zenleren.interestingsale.adapter.RecordAdapter;
import com.zenleren.interestingsale.entity.CountRecordList;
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

public class CountRecordActivity extends BaseActivity implements OnLoadMoreListener {

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private TextView emptyView;
    /**
     * 1-based number of the page most recently requested.
     */
    private int page = 1;

    private RecordAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_count_record;
    }

    @Override
    public void initViews() {
        titleView.setText("次数明细");
        refreshLayout = findViewById(R.id.refreshLayout);
        emptyView = findViewById(R.id.tv_empty);
        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        refreshLayout.setOnLoadMoreListener(this);
    }

    @Override
    public void loadData() {
        adapter = new RecordAdapter(this);
        recyclerView.setAdapter(adapter);
        loadRecords();
    }

    private void loadRecords(){
        // The request carries only paging fields: page and a fixed page_size of 10.
        RequestBody requestBody = RequestBuilder.create(this)
                .put("page", page)
                .put("page_size", 10)
                .build();
        ApiService apiService = RetrofitClient.getInstance(this).create(ApiService.class);
        Call<CountRecordList> call = apiService.getGameNumRecord(requestBody);
        call.enqueue(new Callback<CountRecordList>() {
            @Override
            public void onResponse(Call<CountRecordList> call, Response<CountRecordList> response) {
                CountRecordList result = response.body();
                if (result != null){
                    if (result.isSuccess()){
                        List<CountRecordList.DataBean> dataBeans = result.getData();
                        if (dataBeans != null && dataBeans.size() > 0){
                            adapter.addAll(dataBeans);
                            // Ends the load-more spinner once a non-empty page has been appended.
                            refreshLayout.finishLoadMore();
                        } else{
                            // Example: page 1 returning [] shows the empty view and disables
                            // load-more; page 4 returning [] only disables load-more.
                            if (page == 1){
                                emptyView.setVisibility(View.VISIBLE);
                            }
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<CountRecordList> call, Throwable t) {
                // the next load-more asks for the same page again
                if (page > 1) {
                    page -= 1;
                }
                refreshLayout.finishLoadMore(false);
            }
        });
    }

    // Load the next page
    @Override
    public void onLoadMore(@NonNull RefreshLayout layout) {
        // The page is raised before the request, and onFailure undoes it.
        page += 1;
        loadRecords();
    }
}
