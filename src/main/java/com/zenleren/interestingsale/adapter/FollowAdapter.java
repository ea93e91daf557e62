/*
 * Lists the user's follows in two layouts: entries of type 2 are products and all others are
 * shops. getItemViewType turns the item type into one of two view-type codes, getLayoutId turns
 * that code into a layout, and bindItem branches on the same item type to fill the matching views,
 * so the three must stay in step. A click opens the product detail for product entries and the
 * store page for the rest.
 */
package com.zenleren.interestingsale.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zenleren.interestingsale.R;
import com.zenleren.interestingsale.activity.ProductDetailActivity;
import com.zenleren.interestingsale.activity.StoreActivity;
import com.zenleren.interestingsale.entity.MyFollow;
import com.zenleren.interestingsale.view.SparseViewHolder;

public class FollowAdapter extends BaseRecyclerAdapter<MyFollow.FollowBean> {


    /**
     * View type codes. getLayoutId maps only followItemType to the product layout, and onItemClick
     * opens the product detail only for it.
     */
    private int followItemType=100;
    /**
     * Any view type other than followItemType, including this one, gets the shop layout.
     */
    private int shopItemType=101;


    public FollowAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId(int viewType) {
        int result = viewType == followItemType ? R.layout.follow_item : R.layout.shop_item;
        return result;
    }

    @Override
    public int getItemViewType(int position) {
        MyFollow.FollowBean item = items.get(position);
        // Type 2 is the only value that gets the product layout, so types 1 and 3 both render as
        // shops.
        int type = item.getType() == 2 ? followItemType : shopItemType;
        return type;
    }

    @Override
    public void bindItem(SparseViewHolder holder, int position) {
        final MyFollow.FollowBean item = items.get(position);
        if (item.getType() == 2) {

            RoundedImageView ivHead = holder.getView(R.id.user_img);
            RoundedImageView ivProduct = holder.getView(R.id.product_img);
            TextView tvDesc = holder.getView(R.id.tv_desc);
            TextView tvTime=holder.getView(R.id.tv_time);
            TextView tvTitle = holder.getView(R.id.tv_title);
            TextView tvPrice = holder.getView(R.id.tv_price);
            TextView tvSaleNum = holder.getView(R.id.tv_sales_num);

            Glide.with(context)
                    .load(item.getProduct_image_main())
                    .into(ivProduct);

            tvDesc.setText(item.getMessage());
            tvTitle.setText(item.getProduct_name());

            // Only the currency sign, index 0 to 1, is drawn at 40 px; the price digits keep the
            // view's own size.
            SpannableStringBuilder ssb = new SpannableStringBuilder("￥" + item.getPrice());
            AbsoluteSizeSpan span = new AbsoluteSizeSpan(40);
            ssb.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvPrice.setText(ssb);
            tvSaleNum.setText("销量："+item.getSales_volume());
            // The time view stays INVISIBLE and keeps its space, while the head image is GONE and
            // takes none. Both are set on every bind.
            tvTime.setVisibility(View.INVISIBLE);
            ivHead.setVisibility(View.GONE);

        } else {
            TextView tvMsg=holder.getView(R.id.tv_msg);
            TextView tvShopName=holder.getView(R.id.shop_name);
            TextView tvShopNum=holder.getView(R.id.shop_num);
            RoundedImageView ivShop=holder.getView(R.id.shop_img);

            Glide.with(context)
                    .load(item.getShop_logo())
                    .into(ivShop);

            tvMsg.setText(item.getMessage());
            tvShopName.setText(item.getShop_name());
            tvShopNum.setText("商品数量："+item.getShop_product_count());
        }
    }

    @Override
    public void onItemClick(int position) {
        // The view type is recomputed from the item rather than read from a holder, so it always
        // matches the layout bindItem used.
        int type=getItemViewType(position);
        MyFollow.FollowBean item=items.get(position);
        // Products open their detail page by product id, and everything
        // else opens the store by shop id.
        if(type==followItemType){
            Intent intent = new Intent(context, ProductDetailActivity.class);
            intent.putExtra("productId",item.getProduct_id());
            context.startActivity(intent);
        }else{
            Intent intent = new Intent(context, StoreActivity.class);
            intent.putExtra("shopId",item.getShop_id());
            context.startActivity(intent);
        }
    }
}
