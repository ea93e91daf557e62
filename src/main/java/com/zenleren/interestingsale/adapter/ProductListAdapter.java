/*
 * Binds ProductItem entries into product_list_item rows for a vlayout section. Type 1 entries
 * appear as special sessions: a leading badge image in the title, with sales and original price
 * hidden. Other entries show title, struck-through original price and sales. Clicks route by the
 * same type check to ActiveActivity or the product detail screen.
 */
package com.zenleren.interestingsale.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenleren.interestingsale.R;
import com.zenleren.interestingsale.activity.ActiveActivity;
import com.zenleren.interestingsale.activity.ProductDetailActivity;
import com.zenleren.interestingsale.entity.ProductItem;
import com.zenleren.interestingsale.view.AlignedImageSpan;
import com.zenleren.interestingsale.view.SparseViewHolder;

public class ProductListAdapter extends BaseVLayoutAdapter {

    public ProductListAdapter(Context context, com.alibaba.android.vlayout.LayoutHelper layoutHelper) {
        super(context, layoutHelper);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.product_list_item;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row reports view type 0, so all rows in this section share one layout.
        return 0;
    }

    @Override
    public void onItemClick(int position) {
        ProductItem item=(ProductItem) items.get(position);
        if(item.type==1){
            Intent intent=new Intent(context, ActiveActivity.class);
            intent.putExtra("url",item.url);
            context.startActivity(intent);
        }else{
            Intent intent=new Intent(context,ProductDetailActivity.class);
            intent.putExtra("productId",item.product_id);
            context.startActivity(intent);
        }
    }

    @Override
    public void bindItem(SparseViewHolder holder, int position) {
        ProductItem item=(ProductItem) items.get(position);
        TextView tvTitle=holder.getView(R.id.title);
        TextView tvGetFree=holder.getView(R.id.tv_buyOrGet);
        TextView tvCoupon=holder.getView(R.id.tv_coupon);
        TextView tvPrice=holder.getView(R.id.price);
        TextView tvOrigin=holder.getView(R.id.origin_price);
        TextView tvSale=holder.getView(R.id.sale_num);
        ImageView imageView=holder.getView(R.id.image);
        // The image is requested before any text is set; Glide loads it asynchronously.
        Glide.with(context).load(item.image).into(imageView);

        SpannableStringBuilder ssb=new SpannableStringBuilder("￥"+item.price);
        ssb.setSpan(new AbsoluteSizeSpan(40),0,1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvPrice.setText(ssb);
        if(item.is_free){
            tvGetFree.setText("免费拿");
        }else{
            tvGetFree.setText("去购买");
        }
        // The coupon label is shown only for non-null, non-empty coupon text and set to GONE
        // otherwise, so it takes no space.
        if(!TextUtils.isEmpty(item.coupon)){
            tvCoupon.setVisibility(View.VISIBLE);
            tvCoupon.setText(item.coupon);
        }else{
            tvCoupon.setVisibility(View.GONE);
        }
        // INVISIBLE keeps the sales and original-price views' space, so type 1 rows keep the same
        // layout height and alignment as product rows.
        if(item.type==1){
            tvSale.setVisibility(View.INVISIBLE);
            tvOrigin.setVisibility(View.INVISIBLE);
            // Two leading spaces leave a character for the badge. The span on index 0 to 1
            // replaces the first space with the icon, and the second space separates it from the
            // title.
            SpannableStringBuilder builder=new SpannableStringBuilder("  "+item.title);
            AlignedImageSpan imageSpan=new AlignedImageSpan(context,R.mipmap.ic_special_session);
            builder.setSpan(imageSpan,0,1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvTitle.setText(builder);
        }else{
            tvSale.setVisibility(View.VISIBLE);
            tvOrigin.setVisibility(View.VISIBLE);
            tvTitle.setText(item.title);
            tvOrigin.setText("原价："+item.origin_price);
            // Strike-through is set on every bind because recycled views may come from either
            // branch.
            tvOrigin.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            tvSale.setText("销量："+item.sales_volume);
        }
    }
}
