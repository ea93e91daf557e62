/*
 * Shows award feed entries, each with the user's avatar, the product image, a description, product
 * name, price, sales count and time. Tapping a row opens ProductDetailActivity for that award's
 * product_id.
 */
package com.zenleren.interestingsale.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zenleren.interestingsale.R;
import com.zenleren.interestingsale.activity.ProductDetailActivity;
import com.zenleren.interestingsale.entity.AllAwardList;
import com.zenleren.interestingsale.view.SparseViewHolder;

public class AwardListAdapter extends BaseRecyclerAdapter<AllAwardList.AllAwardBean> {

    public AwardListAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.follow_item;
    }

    @Override
    public void bindItem(SparseViewHolder holder, int position) {
        AllAwardList.AllAwardBean bean = items.get(position);
        RoundedImageView iconView = holder.getView(R.id.user_img);
        RoundedImageView imgView = holder.getView(R.id.product_img);
        TextView tvDesc = holder.getView(R.id.tv_desc);
        TextView tvTime = holder.getView(R.id.tv_time);
        TextView tvTitle = holder.getView(R.id.tv_title);
        TextView tvPrice = holder.getView(R.id.tv_price);
        TextView tvSalesNum = holder.getView(R.id.tv_sales_num);

        RequestOptions requestOptions = new RequestOptions();
        // Only the avatar gets a placeholder; the product image loads without one.
        requestOptions.placeholder(R.mipmap.ic_default_avatar);

        Glide.with(context).load(bean.url).apply(requestOptions).into(iconView);
        Glide.with(context).load(bean.product_image_main).into(imgView);
        tvDesc.setText(bean.title);
        tvTitle.setText(bean.product_name);

        // Only the ¥ sign is resized, to an absolute 40 pixels. "￥".length() is 1, so for price
        // 19.9 the text "￥19.9" gets the span on index 0 alone.
        SpannableStringBuilder ssb = new SpannableStringBuilder("￥" + bean.price);
        ssb.setSpan(new AbsoluteSizeSpan(40), 0, "￥".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvPrice.setText(ssb);

        // Sales volume is concatenated as text: 12 shows as 销量：12.
        tvSalesNum.setText("销量：" + bean.sales_volume);
        tvTime.setText(bean.create_time);
    }

    @Override
    public void onItemClick(int position) {
        AllAwardList.AllAwardBean award = items.get(position);
        Intent intent = new Intent(context, ProductDetailActivity.class);
        // Only the product id travels to the detail screen, under the key productId.
        intent.putExtra("productId",award.product_id);
        context.startActivity(intent);
    }


}
