/*
 * Builds a coupon list view for an order and exposes it as rootView for the caller to place; it is
 * a plain object, not a fragment. The constructor inflates the layout, attaches the inner adapter
 * and immediately sends one request for up to 100 coupons, filtered by status and by the pre-order
 * SKUs. There is no further paging. Each row shows the discount, the spending threshold and the
 * validity period. Tapping the use button of a usable coupon reports its id to the listener the
 * caller set.
 */
package com.zenleren.interestingsale.fragment;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenleren.interestingsale.R;
import com.zenleren.interestingsale.adapter.BaseRecyclerAdapter;
import com.zenleren.interestingsale.entity.CouponItem;
import com.zenleren.interestingsale.entity.OrderCoupon;
import com.zenleren.interestingsale.network.ApiService;
import com.zenleren.interestingsale.network.RetrofitClient;
import com.zenleren.interestingsale.util.RequestBuilder;
import com.zenleren.interestingsale.util.ToastUtils;
import com.zenleren.interestingsale.view.LoadRecyclerView;
import com.zenleren.interestingsale.view.SparseViewHolder;

import java.util.List;

import okhttp3.RequestBody;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CouponPage {

    private Context context;
    private LoadRecyclerView recyclerView;
    private CouponItemAdapter adapter;
    private ImageView emptyImage;
    /**
     * Assigned in initViews, so it is ready as soon as the constructor returns.
     */
    public View rootView;

    private final int status;
    /**
     * Passed unchanged as the "pre_order_sku" field of the request.
     */
    private final JSONArray preOrderSku;
    /**
     * Read when a row is clicked, not when it is bound, so it may be set after construction. While
     * it is null, clicks are ignored.
     */
    private OnCouponSelectListener listener;

    public CouponPage(Context context, int status, JSONArray preOrderSku) {
        this.context = context;
        this.status = status;
        this.preOrderSku = preOrderSku;

        // initViews must run first, because the response callback writes into adapter and
        // emptyImage.
        initViews();
        loadCoupons();
    }

    private void initViews() {
        // With a null parent, the layout params on the layout's root element are not applied until
        // the caller adds rootView to a parent.
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_coupon, null);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        emptyImage = rootView.findViewById(R.id.iv_empty);

        LinearLayoutManager manager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(manager);

        adapter = new CouponItemAdapter(context);
        recyclerView.setAdapter(adapter);
    }

    private void loadCoupons() {
        // Everything arrives in one page of 100. Coupons beyond the 100th are never requested.
        RequestBody body = RequestBuilder.create(context)
                .put("page", 1)
                .put("page_size", 100)
                .put("status", status)
                .put("pre_order_sku", preOrderSku)
                .build();

        RetrofitClient.getInstance(context)
                .create(ApiService.class)
                .getOrderCouponList(body)
                .enqueue(new Callback<OrderCoupon>() {
                    @Override
                    public void onResponse(Call<OrderCoupon> call, Response<OrderCoupon> response) {
                        OrderCoupon couponList = response.body();
                        // A null or unsuccessful body shows nothing at all. Only a transport
                        // failure shows the network toast.
                        if (couponList != null && couponList.isSuccess()) {
                            List<CouponItem> list = couponList.getData();
                            if (list != null && list.size() > 0) {
                                adapter.addAll(list);
                            } else {
                                emptyImage.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<OrderCoupon> call, Throwable t) {
                        ToastUtils.showToast(context, "网络异常");
                    }
                });
    }

    /**
     * An inner, non-static class, so row clicks can reach the enclosing page's listener field.
     */
    public class CouponItemAdapter extends BaseRecyclerAdapter {

        public CouponItemAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.coupon_item;
        }

        @Override
        public void bindItem(SparseViewHolder holder, int position) {
            // The cast requires the adapter to hold only CouponItem objects, which is all that
            // loadCoupons adds.
            final CouponItem item = (CouponItem) items.get(position);
            RelativeLayout layout = holder.getView(R.id.rl_left);
            TextView amount = holder.getView(R.id.tv_amount);
            TextView getDesc = holder.getView(R.id.tv_getDesc);
            TextView desc = holder.getView(R.id.tv_desc);
            TextView title = holder.getView(R.id.tv_title);
            TextView date = holder.getView(R.id.tv_date);
            TextView use = holder.getView(R.id.tv_use);

            SpannableStringBuilder ssb = new SpannableStringBuilder("￥" + item.getDiscount());
            // The span covers only index 0, the currency sign, and makes it 50 pixels tall. For a
            // discount of 20 the text is "￥20", with the sign sized and the digits left at the
            // view's size.
            ssb.setSpan(new AbsoluteSizeSpan(50), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            amount.setText(ssb);
            // A threshold of 0 or less hides the line. A threshold of 100 shows "满100元可用".
            if (item.getReach() > 0) {
                desc.setVisibility(View.VISIBLE);
                desc.setText("满" + item.getReach() + "元可用");
            } else {
                desc.setVisibility(View.GONE);
            }

            title.setText(item.getDesc());
            date.setText(item.getDuration());
            layout.setBackgroundResource(R.mipmap.ic_coupon_red_left);

            // Only a usable value of 1 shows the use button. Any other value hides it and shows
            // the coupon's not-usable text instead.
            if (item.getUsable() == 1) {
                use.setText("立即使用");
                use.setVisibility(View.VISIBLE);
                getDesc.setVisibility(View.GONE);
            } else {
                getDesc.setVisibility(View.VISIBLE);
                use.setVisibility(View.GONE);
                getDesc.setText(item.getNot_desc());
            }

            // The listener is replaced on every bind and captures the final item, so a recycled
            // row reports the coupon it currently shows.
            use.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSelect(item.getId());
                    }
                }
            });
        }
    }

    public void setOnCouponSelectListener(OnCouponSelectListener listener) {
        this.listener = listener;
    }

    public interface OnCouponSelectListener {
        void onSelect(int couponId);
    }
}
