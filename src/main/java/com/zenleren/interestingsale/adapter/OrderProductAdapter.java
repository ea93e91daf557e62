/*
 * Binds each OrderProduct of a single order into an order_layout row with image, name, SKU text,
 * platform price and struck-through market price. OrderListAdapter creates one per order card.
 */
package com.zenleren.interestingsale.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zenleren.interestingsale.R;
import com.zenleren.interestingsale.entity.OrderProduct;
import com.zenleren.interestingsale.view.SparseViewHolder;

public class OrderProductAdapter extends BaseRecyclerAdapter {

    public OrderProductAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.order_layout;
    }

    @Override
    public void bindItem(SparseViewHolder holder, int position) {
        OrderProduct orderProduct=(OrderProduct) items.get(position);
        RoundedImageView productImg=holder.getView(R.id.product_image);
        TextView tvPrice=holder.getView(R.id.price);
        TextView tvMarket=holder.getView(R.id.origin_price);
        TextView tvTitle=holder.getView(R.id.title);
        // setFlags replaces the paint's flags with strike-through plus anti-alias, so the market
        // price is always drawn crossed out. It is reapplied on each bind.
        tvMarket.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        TextView tvCount=holder.getView(R.id.tv_spec);
        tvCount.setText(orderProduct.getSku());
        tvTitle.setText(orderProduct.getProduct_name());
        tvPrice.setText("￥"+orderProduct.getPlatform_price_str());
        tvMarket.setText("￥"+orderProduct.getMarket_price_str());
        // Glide loads the main image asynchronously into the rounded view.
        Glide.with(context).load(orderProduct.getImage_main()).into(productImg);
    }
}
