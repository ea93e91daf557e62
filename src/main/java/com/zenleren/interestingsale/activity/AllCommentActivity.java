/*
 * Shows a product's comments ten at a time, adding each new page to the list as the user pulls up
 * to load more. The "type" extra picks the title, and type 2 also adds a type filter to the
 * request. loadData fetches page 1. Each load-more raises page and fetches again, and onFailure
 * lowers it back. An empty first page shows the empty view. An empty later page marks the list as
 * having no more data.
 */
package com.zenleren.interestingsale.activity;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zenleren.interestingsale.R;
import com.zenleren.interestingsale.adapter.CommentAdapter;
import com.zenleren.interestingsale.entity.CommentItem;
import com.zenleren.interestingsale.entity.CommentList;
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

public class AllCommentActivity extends BaseActivity implements OnLoadMoreListener {

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private TextView emptyView;

    /**
     * 1 and 2 are the values the code checks; -1 when the extra is missing.
     */
    private int type;
    private int productId;
    /**
     * 1-based number of the page most recently requested.
     */
    private int page = 1;

    private CommentAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_comment_list;
    }

    @Override
    public void initViews() {
        type = getIntent().getIntExtra("type", -1);
        productId = getIntent().getIntExtra("product_id", -1);
        refreshLayout = findViewById(R.id.refreshLayout);
        emptyView = findViewById(R.id.tv_empty);
        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        refreshLayout.setOnLoadMoreListener(this);

        // Type 1 gets the first title; any other value, including a missing -1, gets the second.
        if (type == 1){
            titleView.setText("评价");
        } else{
            titleView.setText("免费拿晒单");
        }
    }

    @Override
    public void loadData() {
        adapter = new CommentAdapter(this, 1);
        recyclerView.setAdapter(adapter);
        loadComments();
    }


    private void loadComments() {

        RequestBuilder builder = RequestBuilder.create(this);
        builder.put("product_id", productId);
        builder.put("page", page);
        builder.put("page_size", 10);
        // Only type 2 sends a "type" field; other types send product, page and page size alone.
        if (type == 2){
            builder.put("type", 2);
        }
        RequestBody requestBody = builder.build();
        ApiService apiService = RetrofitClient.getInstance(this).create(ApiService.class);
        Call<CommentList> call = apiService.getCommentList(requestBody);
        call.enqueue(new Callback<CommentList>() {
            @Override
            public void onResponse(Call<CommentList> call, Response<CommentList> response) {
                CommentList result = response.body();
                if (result != null){
                    if (result.isSuccess()){
                        List<CommentItem> list = result.getList();
                        if (list != null && list.size() > 0){
                            adapter.addAll(list);
                            // Ends the load-more spinner once a non-empty page has been appended.
                            refreshLayout.finishLoadMore();
                        } else{
                            // For example, page 1 returning [] shows the empty view, while page 3
                            // returning [] disables further load-more.
                            if (page == 1){
                                emptyView.setVisibility(View.VISIBLE);
                            } else{
                                refreshLayout.finishLoadMoreWithNoMoreData();
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<CommentList> call, Throwable t) {
                // Undoing the increment makes the next load-more ask for the failed page again; a
                // failed first load drops page to 0, so the next load-more requests page 1.
                page -= 1;
                refreshLayout.finishLoadMore(false);
            }
        });
    }

    // Load the next page
    @Override
    public void onLoadMore(@NonNull RefreshLayout layout) {
        // The page is raised before the request is sent, and onFailure rolls it back.
        page += 1;
        loadComments();
    }
}
