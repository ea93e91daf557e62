/*
 * Binds store coupon rows. Each row shows the discount with a smaller currency sign, a grey
 * claimed style or a red unclaimed style, an optional minimum-spend line and the validity text.
 * Tapping a row opens the coupon product screen for the shop id last given to setShopId.
 */
package com.zenleren.interestingsale.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenleren.interestingsale.R;
import com.zenleren.interestingsale.activity.ProductCouponActivity;
import com.zenleren.interestingsale.entity.CouponItem;
import com.zenleren.interestingsale.view.SparseViewHolder;

public class StoreCouponAdapter extends BaseRecyclerAdapter {
    /**
     * Stays 0 until setShopId is called, and every click sends whatever value is current.
     */
    private int shopId;

    public StoreCouponAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.store_coupon_item;
    }

    @Override
    public void bindItem(SparseViewHolder holder, int position) {
        CouponItem coupon = (CouponItem) this.items.get(position);
        TextView coupon_price = holder.getView(R.id.coupon_price);
        ImageView ic_right = holder.getView(R.id.ic_right);
        TextView tv_date = holder.getView(R.id.tv_date);
        TextView tv_desc = holder.getView(R.id.tv_desc);
        SpannableStringBuilder builder = new SpannableStringBuilder("￥" + coupon.getDiscount());
        // Only the first character, the currency sign, is sized at 40 px. The discount digits keep
        // the layout's size.
        builder.setSpan(new AbsoluteSizeSpan(40), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        coupon_price.setText(builder);
        // Claimed coupons get the grey background and the right icon.
        if (coupon.isIs_get()) {
            ic_right.setVisibility(View.VISIBLE);
            tv_desc.setBackgroundResource(R.drawable.dark_grey_bg_3dp);
            holder.itemView.setBackgroundResource(R.mipmap.ic_store_coupon_grey);
        } else {
            ic_right.setVisibility(View.GONE);
            tv_desc.setBackgroundResource(R.drawable.white_stroke_translate_bg_3dp);
            holder.itemView.setBackgroundResource(R.mipmap.ic_store_coupon_red);
        }
        // A threshold is shown only when it is positive. For example, a reach of 100 yields
        // "满100元可用", while 0 or less hides the line.
        if (coupon.getReach() > 0) {
            tv_desc.setVisibility(View.VISIBLE);
            tv_desc.setText("满" + coupon.getReach() + "元可用");
        } else {
            tv_desc.setVisibility(View.GONE);
        }
        tv_date.setText(coupon.getDuration());
    }

    /**
     * The intent carries only the shop id; no coupon field is passed to the next screen.
     */
    @Override
    public void onItemClick(int position) {
        CouponItem coupon = (CouponItem) this.items.get(position);
        Intent intent = new Intent(this.context, ProductCouponActivity.class);
        intent.putExtra("shop_id", this.shopId);
        this.context.startActivity(intent);
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }
}
