/*
 * Shows the user's coupons for one status, loaded page by page into a LoadRecyclerView.
 * newInstance stores the status in the arguments, and initView reads it back. initData attaches
 * the adapter and loads page 1, and each load-more from the list asks for the next page with the
 * same status. Non-empty pages are appended. An empty first page shows the empty image, and an
 * empty later page shows a toast and stops further loading.
 */
package com.zenleren.interestingsale.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;

import com.zenleren.interestingsale.R;
import com.zenleren.interestingsale.adapter.CouponAdapter;
import com.zenleren.interestingsale.entity.CouponItem;
import com.zenleren.interestingsale.entity.CouponList;
import com.zenleren.interestingsale.network.ApiService;
import com.zenleren.interestingsale.network.RetrofitClient;
import com.zenleren.interestingsale.util.RequestBuilder;
import com.zenleren.interestingsale.util.ToastUtils;
import com.zenleren.interestingsale.view.LoadRecyclerView;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CouponListFragment extends BaseFragment implements LoadRecyclerView.LoadMoreListener {

    private LoadRecyclerView recyclerView;
    private CouponAdapter adapter;
    private ImageView emptyImage;

    /**
     * Sent as the "status" field with every request. It is fixed for the fragment's lifetime once
     * initView reads it from the arguments.
     */
    private int status = 0;
    private int page = 1;

    /**
     * The status is stored under the "param" key, which initView reads.
     */
    public static CouponListFragment newInstance(int status) {
        CouponListFragment fragment = new CouponListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("param", status);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_coupon;
    }

    @Override
    public void initView(View view) {
        // The fragment must be created through newInstance; otherwise getArguments() is null and
        // this line throws.
        status = getArguments().getInt("param");

        recyclerView = view.findViewById(R.id.recyclerView);
        emptyImage = view.findViewById(R.id.iv_empty);

        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);
        recyclerView.setLoadMoreListener(this);
    }

    @Override
    public void initData() {
        adapter = new CouponAdapter(getContext(), 1);
        recyclerView.setAdapter(adapter);

        loadCoupons();
    }

    private void loadCoupons() {
        RequestBody body = RequestBuilder.create(getContext())
                .put("page", page)
                .put("page_size", 10)
                .put("status", status)
                .build();

        RetrofitClient.getInstance(getContext())
                .create(ApiService.class)
                .getUserCouponList(body)
                .enqueue(new Callback<CouponList>() {
                    @Override
                    public void onResponse(Call<CouponList> call, Response<CouponList> response) {
                        CouponList couponList = response.body();
                        if (couponList != null && couponList.isSuccess()) {
                            List<CouponItem> list = couponList.getData();
                            // Pages are only appended. Nothing clears the adapter, because page 1
                            // is requested only once, from initData.
                            if (list != null && list.size() > 0) {
                                adapter.addAll(list);
                                // Both a successful page and a failed request end the list's
                                // loading state, so the list can ask for another page.
                                recyclerView.setLoadingFinished(true);
                            } else {
                                // An empty first page means the user has no coupons with this
                                // status. An empty later page means the previous page was the last
                                // one.
                                if (page == 1) {
                                    emptyImage.setVisibility(View.VISIBLE);
                                } else {
                                    ToastUtils.showToast(getContext(), "没有更多了");
                                    recyclerView.setNoMore(true);
                                }
                            }
                        } else {
                            // A null body or an unsuccessful result takes the failure path, which
                            // undoes the page increment.
                            onFailure(call, null);
                        }
                    }

                    @Override
                    public void onFailure(Call<CouponList> call, Throwable t) {
                        // The failed page is asked for again by the next load-more.
                        page--;
                        recyclerView.setLoadingFinished(true);
                    }
                });
    }

    @Override
    public void onLoadMore() {
        // After page 2 has loaded, this asks for page 3. If that request fails, page returns to 2,
        // and the next load-more asks for page 3 again.
        page ++;
        loadCoupons();
    }
}
