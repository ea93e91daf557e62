/*
 * Binds ProductItem entries into product_grid_item cells showing image, title, price, sales count
 * and a free-or-buy label. A click opens either a web-style activity page or the product detail
 * screen, depending on the item's type.
 */
package com.zenleren.interestingsale.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenleren.interestingsale.R;
import com.zenleren.interestingsale.activity.ActiveActivity;
import com.zenleren.interestingsale.activity.ProductDetailActivity;
import com.zenleren.interestingsale.entity.ProductItem;
import com.zenleren.interestingsale.view.SparseViewHolder;

public class ProductGridAdapter extends BaseRecyclerAdapter {

    public ProductGridAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.product_grid_item;
    }

    @Override
    public void bindItem(SparseViewHolder holder, int position) {
        ProductItem item=(ProductItem) items.get(position);
        ImageView imageView=holder.getView(R.id.product_img);
        TextView tvTitle=holder.getView(R.id.title);
        TextView tvPrice=holder.getView(R.id.price);
        TextView tvSaleNum=holder.getView(R.id.sale_num);
        TextView tvGetFree=holder.getView(R.id.tv_buyOrGet);
        Glide.with(context).load(item.image).into(imageView);
        tvTitle.setText(item.title);
        SpannableStringBuilder ssb=new SpannableStringBuilder("￥"+item.price);
        // The span covers only index 0 to 1, which is the "￥" sign. AbsoluteSizeSpan(40) is in
        // pixels, so for price "19.9" the text "￥19.9" has only the currency sign at 40px.
        ssb.setSpan(new AbsoluteSizeSpan(40),0,1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvPrice.setText(ssb);
        tvSaleNum.setText("已售"+item.sales_volume);
        // Free items show the free-to-take label, and all others show the buy label.
        if(item.is_free){
            tvGetFree.setText("免费拿");
        }else{
            tvGetFree.setText("去购买");
        }

    }

    @Override
    public void onItemClick(int position) {
        ProductItem item=(ProductItem) items.get(position);
        // Type 1 opens ActiveActivity with the item's url. Any other type opens
        // ProductDetailActivity with product_id.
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
}
