/*
 * Lists reward products in one of two modes chosen at construction: claimable free items or items
 * already claimed into an order. Each row shows the product image, name and SKU. In claimable mode
 * it also shows a deadline and a share button that shares a WeChat mini-program page for the
 * product, and its main button opens order filling for that SKU. In the other mode it shows the
 * order number and its main button opens the order detail screen.
 */
package com.zenleren.interestingsale.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zenleren.interestingsale.R;
import com.zenleren.interestingsale.activity.FillOrderActivity;
import com.zenleren.interestingsale.activity.OrderDetailActivity;
import com.zenleren.interestingsale.entity.RewardList;
import com.zenleren.interestingsale.entity.SkuItem;
import com.zenleren.interestingsale.util.DateUtils;
import com.zenleren.interestingsale.util.WxShareHelper;
import com.zenleren.interestingsale.view.SparseViewHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RewardAdapter extends BaseRecyclerAdapter {

    /**
     * 0 selects claimable-reward mode; any other value selects claimed-order mode. It is fixed for
     * the adapter's lifetime and checked in both bind and click.
     */
    private int rewardType;

    public RewardAdapter(Context context,int type) {
        super(context);
        rewardType=type;
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.reward_item;
    }

    @Override
    public void bindItem(SparseViewHolder holder, int position) {
        final RewardList.ListBean reward=(RewardList.ListBean) items.get(position);
        RoundedImageView productImg=holder.getView(R.id.product_img);
        TextView tvTitle=holder.getView(R.id.title);
        TextView tvSku=holder.getView(R.id.tv_sku);
        TextView btnGet=holder.getView(R.id.btn_get);
        TextView desc=holder.getView(R.id.tv_desc);
        final TextView share=holder.getView(R.id.tv_share);
        Glide.with(context).load(reward.getProduct_image_main()).into(productImg);
        tvTitle.setText(reward.getProduct_name());
        tvSku.setText(reward.getSku_name());
        if(rewardType==0){
            btnGet.setText("领取");
            // The end time is converted with Long.valueOf and formatted as a Chinese date.
            desc.setText("请在"+DateUtils.formatChineseDate(Long.valueOf(reward.getEnd_time()))+"前领取");
            share.setVisibility(View.VISIBLE);
        }else{
            btnGet.setText("去看看");
            desc.setText("订单号："+reward.getOrder_number());
            share.setVisibility(View.INVISIBLE);
        }

        // The listener is attached in both modes, but in claimed-order mode the view is INVISIBLE,
        // and invisible views receive no clicks.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mini-program path carries the product id and isflaunt=1 as query parameters.
                String path="pages/index/index?product_id="+reward.getProduct_id() +"&isflaunt="+1;
                WxShareHelper.getInstance(context).shareMiniProgram(path,"我在趣特卖免费拿到了这个商品，快来免费拿吧！",null);
            }
        });

        btnGet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(rewardType==0){//免费拿领取
                    // Builds a one-entry SKU list with count 1 for the reward's sku_id.
                    // FillOrderActivity receives it as "skuList" together with the reward's
                    // free_id.
                    List<SkuItem> skuList=new ArrayList<>();
                    SkuItem item=new SkuItem();
                    item.sku_id=reward.getSku_id();
                    item.count=1;
                    skuList.add(item);
                    Intent intent=new Intent(context, FillOrderActivity.class);
                    intent.putExtra("skuList", (Serializable) skuList);
                    intent.putExtra("free_id",reward.getFree_id());
                    context.startActivity(intent);
                }else{//订单detail
                    Intent intent=new Intent(context, OrderDetailActivity.class);
                    intent.putExtra("orderId",reward.getOrder_id());
                    context.startActivity(intent);
                }
            }
        });
    }
}
