/*
 * Shows a paged message list in a RecyclerView that has load-more but no pull-to-refresh. initData
 * installs a new adapter and requests page 1. Each onLoadMore advances page and requests the next
 * 10 messages, and the callback appends them. The callback reads page when the response arrives,
 * both to choose between the empty text and ending load-more, and to roll the page back on
 * failure.
 */
package com.zenleren.interestingsale.fragment;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zenleren.interestingsale.R;
import com.zenleren.interestingsale.adapter.MessageAdapter;
import com.zenleren.interestingsale.entity.MessageList;
import com.zenleren.interestingsale.network.ApiService;
import com.zenleren.interestingsale.network.RetrofitClient;
import com.zenleren.interestingsale.util.RequestBuilder;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessageFragment extends BaseFragment implements com.scwang.smart.refresh.layout.listener.OnLoadMoreListener {
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private View unLoginView;
    private TextView emptyView;
    private MessageAdapter adapter;
    /**
     * 1-based page: 1 again for a rebuilt view, then incremented by each load more and taken back
     * when that page fails.
     */
    private int page = 1;

    public static MessageFragment newInstance(String param1) {
        return new MessageFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_my_follow;
    }

    @Override
    public void initView(View view) {
        refreshLayout = view.findViewById(R.id.refreshLayout);
        recyclerView = view.findViewById(R.id.recyclerView);
        unLoginView = view.findViewById(R.id.unLogin_view);
        emptyView = view.findViewById(R.id.tv_empty);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        // Only a load-more listener is registered, so the list never reloads from a pull gesture.
        refreshLayout.setOnLoadMoreListener(this);
    }

    @Override
    public void initData() {

        // A new adapter is created each time initData runs, so a rebuilt view starts empty,
        // matching the page reset to 1.
        adapter = new MessageAdapter(getContext());
        recyclerView.setAdapter(adapter);
        page = 1;
        loadMessages();
    }

    /**
     * A non-empty page is appended. An empty page shows the empty text when it is page 1, and
     * calls finishLoadMoreWithNoMoreData() on any later page.
     */
    private void loadMessages() {
        RequestBody body = RequestBuilder.create(getContext())
                .put("page", page)
                .put("page_size", 10)
                .build();
        RetrofitClient.getInstance(getContext()).create(ApiService.class).getMessageList(body).enqueue(new Callback<MessageList>() {
            @Override
            public void onResponse(Call<MessageList> call, Response<MessageList> response) {
                MessageList messageList = response.body();
                if (messageList != null) {
                    if (messageList.isSuccess()) {
                        List<MessageList.ListBean> messages = messageList.getList();
                        if (messages != null && messages.size() > 0) {
                            // Rows are only ever appended, and nothing clears the adapter between
                            // pages.
                            adapter.addAll(messages);
                            refreshLayout.finishLoadMore();
                        } else {
                            // An empty page 1 means there are no messages at all, so the empty
                            // text is shown instead of ending load-more.
                            if (page == 1) {
                                unLoginView.setVisibility(View.VISIBLE);
                                emptyView.setVisibility(View.VISIBLE);
                                emptyView.setText("暂无消息记录");
                            } else
                                refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                        return;
                    }
                }
                // A null body or success false reuses the failure path with a null Throwable.
                onFailure(call, null);
            }

            @Override
            public void onFailure(Call<MessageList> call, Throwable t) {
                // The failed page is asked for again by the next load more.
                page--;
                refreshLayout.finishLoadMore(false);
            }
        });
    }

    // Load more: fetch the next message page
    @Override
    public void onLoadMore(@NonNull com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
        // Incremented before the request. For example, after page 1, the next request sends page
        // 2.
        page++;
        loadMessages();
    }
}
