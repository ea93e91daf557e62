/*
 * Binds coupon rows into one layout and decides what the action button does. The couponType given
 * at construction picks one of two modes. Mode 0 lists coupons that can still be won: the button
 * reads owned or win-now, and a tap opens GameActivity when a token is stored, or WXLoginActivity
 * when none is. Any other value lists the user's own coupons, styled by status, and a tap on a
 * usable one opens the product detail or the store. The click listener checks the same couponType
 * and item fields as the binding, so the two always agree.
 */
package com.zenleren.interestingsale.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenleren.interestingsale.R;
import com.zenleren.interestingsale.activity.GameActivity;
import com.zenleren.interestingsale.activity.ProductDetailActivity;
import com.zenleren.interestingsale.activity.StoreActivity;
import com.zenleren.interestingsale.activity.WXLoginActivity;
import com.zenleren.interestingsale.entity.CouponItem;
import com.zenleren.interestingsale.util.AppConfig;
import com.zenleren.interestingsale.util.PreferenceUtils;
import com.zenleren.interestingsale.view.SparseViewHolder;

/*
优惠券adapter
 */
public class CouponAdapter extends BaseRecyclerAdapter<CouponItem>{

    /**
     * Display mode, fixed at construction. -1 is only the field default until the constructor
     * assigns the passed type, and every value other than 0 is treated as the owned-coupons list.
     */
    private int couponType=-1;
    public CouponAdapter(Context context,int type){
        super(context);
        couponType=type;
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.coupon_item;
    }

    @Override
    public void bindItem(SparseViewHolder holder, int position) {
        final CouponItem item=items.get(position);
        RelativeLayout leftLayout=holder.getView(R.id.rl_left);
        ImageView ivLeft=holder.getView(R.id.right_img);
        TextView tvAmount=holder.getView(R.id.tv_amount);
        TextView tvDescGet=holder.getView(R.id.tv_getDesc);
        TextView tvDesc=holder.getView(R.id.tv_desc);
        TextView tvTitle=holder.getView(R.id.tv_title);
        TextView tvDate=holder.getView(R.id.tv_date);
        TextView tvUse=holder.getView(R.id.tv_use);

        //金额大小
        SpannableStringBuilder ssb = new SpannableStringBuilder("￥"+item.getDiscount());
        // The span covers only index 0 to 1, the currency sign. For a discount of 5 the text "￥5"
        // gets its sign drawn at 50 px, while the digit keeps the TextView's own size.
        AbsoluteSizeSpan span=new AbsoluteSizeSpan(50);
        ssb.setSpan(span,0,1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvAmount.setText(ssb);

        //优惠标题
        if(item.getReach()>0) {
            tvDesc.setVisibility(View.VISIBLE);
            tvDesc.setText("满" + item.getReach() + "元可用");
        }else{
            tvDesc.setVisibility(View.GONE);
        }

        //优惠内容
        tvTitle.setText(item.getDesc());
        //优惠日期
        tvDate.setText(item.getDuration());

        // couponType never changes for an adapter, so a recycled holder only ever shows coupons of
        // the same mode. Within a mode, the affected views' visibility is set in every branch
        // because the holder may still carry another coupon's state.
        if (couponType == 0) {
            ivLeft.setVisibility(View.GONE);
            if (item.isIs_get()) {
                tvUse.setText("已拥有");
                tvDescGet.setVisibility(View.GONE);
            } else {
                tvUse.setText("立即赢取");
                tvDescGet.setVisibility(View.VISIBLE);
                tvDescGet.setText(item.getGet_desc());
            }
        } else {
            tvDescGet.setVisibility(View.GONE);
            // Status 0 is usable, 1 is used and 2 is expired. Any other status leaves the holder's
            // previous button, badge and background as they were.
            if (item.getStatus() == 0) {
                //可用
                tvUse.setVisibility(View.VISIBLE);
                tvUse.setText("立即使用");
                ivLeft.setVisibility(View.GONE);
                leftLayout.setBackgroundResource(R.mipmap.ic_coupon_red_left);
            } else if (item.getStatus() == 1) {
                //已使用
                tvUse.setVisibility(View.INVISIBLE);
                ivLeft.setVisibility(View.VISIBLE);
                leftLayout.setBackgroundResource(R.mipmap.ic_coupon_grey_left);
            } else if (item.getStatus() == 2) {
                //已过期
                tvUse.setVisibility(View.GONE);
                ivLeft.setVisibility(View.GONE);
                leftLayout.setBackgroundResource(R.mipmap.ic_coupon_grey_left);
            }

        }


        // A new listener is attached on every bind and captures this position's item, so a
        // recycled view never acts on the coupon it showed before.
        tvUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only usable coupons in the owned list navigate, and only unwon coupons in mode 0
                // go to the game; every other tap does nothing. A coupon of type 0 points at a
                // single product, and any other type points at a shop.
                if (couponType!=0&&item.getStatus() == 0){
                    //keyong
                    if(item.getType()==0) {
                        Intent intent = new Intent(context, ProductDetailActivity.class);
                        intent.putExtra("productId", item.getProduct_id());
                        context.startActivity(intent);
                    }else{
                        Intent intent = new Intent(context, StoreActivity.class);
                        intent.putExtra("shopId",item.getShop_id());
                        context.startActivity(intent);
                    }
                }else if(couponType==0&&!item.isIs_get()){
                    //游戏界面
                    String key= PreferenceUtils.getString(context,AppConfig.tokenKey,null);
                    if(!TextUtils.isEmpty(key)) {
                        Intent intent = new Intent(context, GameActivity.class);
                        // GameActivity receives the reward kind "coupon" and this coupon's id as
                        // extras.
                        intent.putExtra("reward","coupon");
                        intent.putExtra("coupon_id",item.getId());
                        context.startActivity(intent);
                    }else{
                        Intent intent = new Intent(context, WXLoginActivity.class);
                        context.startActivity(intent);
                    }
                }
            }
        });

    }
}
