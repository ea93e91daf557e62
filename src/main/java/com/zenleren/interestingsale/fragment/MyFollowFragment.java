/*
 * Shows the signed-in user's follow list in pages of 10, or a login prompt when no token is
 * stored. For a signed-in user, onResume reloads page 1 on every resume, and load-more appends
 * later pages. The callback switches between three states that share one container: the list, an
 * empty text for an empty first page, and the login prompt that onResume sets up. page is shared
 * by onResume, onLoadMore and the callback, which reads it when the response arrives.
 */
package com.zenleren.interestingsale.fragment;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenleren.interestingsale.R;
import com.zenleren.interestingsale.activity.WXLoginActivity;
import com.zenleren.interestingsale.adapter.FollowAdapter;
import com.zenleren.interestingsale.entity.MyFollow;
import com.zenleren.interestingsale.network.ApiService;
import com.zenleren.interestingsale.network.RetrofitClient;
import com.zenleren.interestingsale.util.AppConfig;
import com.zenleren.interestingsale.util.PreferenceUtils;
import com.zenleren.interestingsale.util.RequestBuilder;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyFollowFragment extends BaseFragment implements View.OnClickListener, com.scwang.smart.refresh.layout.listener.OnLoadMoreListener {
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private FollowAdapter adapter;
    private View unLoginView;
    private ImageView topIcon;
    private TextView loginButton;
    private TextView emptyView;
    private int page = 1;

    public static MyFollowFragment newInstance(String param1) {
        return new MyFollowFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_my_follow;
    }

    @Override
    public void initView(View view) {
        refreshLayout = view.findViewById(R.id.refreshLayout);
        unLoginView = view.findViewById(R.id.unLogin_view);
        topIcon = view.findViewById(R.id.iv_top);
        loginButton = view.findViewById(R.id.tv_login);
        emptyView = view.findViewById(R.id.tv_empty);
        recyclerView = view.findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        refreshLayout.setOnLoadMoreListener(this);
        // Only the login button uses this fragment as its click listener.
        loginButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Created here and filled only by loadFollows, which onResume triggers after initData.
        adapter = new FollowAdapter(getContext());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isLoggedIn()) {
            // The reset to page 1 and setNoMoreData(false) let load-more work again after an
            // earlier empty page ended it.
            page = 1;
            refreshLayout.setNoMoreData(false);
            loadFollows();
        } else {
            refreshLayout.setVisibility(View.GONE);
            unLoginView.setVisibility(View.VISIBLE);
            topIcon.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);
        }

    }

    private void loadFollows() {
        RequestBody body = RequestBuilder.create(getContext())
                .put("page", page)
                .put("page_size", 10)
                .build();
        RetrofitClient.getInstance(getContext()).create(ApiService.class).getFollowList(body).enqueue(new Callback<MyFollow>() {
            @Override
            public void onResponse(Call<MyFollow> call, Response<MyFollow> response) {
                MyFollow follow = response.body();
                if (follow != null) {
                    if (follow.isSuccess()) {
                        List<MyFollow.FollowBean> follows = follow.getList();
                        // The list is cleared only for page 1, so a resume reload replaces the
                        // rows while load-more appends. Clearing in the callback keeps the old
                        // rows visible until the response arrives.
                        if (page == 1)
                            adapter.clear();
                        if (follows != null && follows.size() > 0) {
                            adapter.addAll(follows);
                            refreshLayout.finishLoadMore();
                            // A non-empty page hides the prompt and empty container and shows the
                            // list, undoing an earlier signed-out or empty state.
                            unLoginView.setVisibility(View.GONE);
                            refreshLayout.setVisibility(View.VISIBLE);
                        } else {
                            // An empty page 1 hides the icon and login button, leaving only the
                            // empty text in the shared container.
                            if (page == 1) {
                                unLoginView.setVisibility(View.VISIBLE);
                                emptyView.setVisibility(View.VISIBLE);
                                topIcon.setVisibility(View.GONE);
                                loginButton.setVisibility(View.GONE);
                                emptyView.setText("暂无关注记录");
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
            public void onFailure(Call<MyFollow> call, Throwable t) {
                // The failed page is asked for again by the next load more.
                page--;
                refreshLayout.finishLoadMore(false);
            }
        });
    }

    /**
     * A null or empty stored token counts as signed out.
     */
    public boolean isLoggedIn() {
        String token = PreferenceUtils.getString(getContext(), AppConfig.tokenKey, null);
        return !TextUtils.isEmpty(token);
    }

    // Load more: fetch the next page of follows
    @Override
    public void onLoadMore(@NonNull com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
        // Incremented before the request. For example, after page 1, the next request sends page
        // 2.
        page++;
        loadFollows();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login:
                // tv_login is the only view registered with this listener.
                startActivity(new Intent(getContext(), WXLoginActivity.class));
                break;
        }
    }
}
