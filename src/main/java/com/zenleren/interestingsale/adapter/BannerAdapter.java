/*
 * Renders one carousel row in the vlayout home list from a list of BannerItem. setBanners copies
 * each banner's image url and activity name into lists kept in the same order as banners. A
 * carousel position therefore indexes both the image shown and the banner it came from. A click
 * opens ActiveActivity with that banner's url and activity_name. The inherited items list is not
 * used, and the row count is fixed at one.
 */
package com.zenleren.interestingsale.adapter;

import android.content.Context;
import android.content.Intent;

import com.alibaba.android.vlayout.LayoutHelper;
import com.zenleren.interestingsale.R;
import com.zenleren.interestingsale.activity.ActiveActivity;
import com.zenleren.interestingsale.entity.BannerItem;
import com.zenleren.interestingsale.view.GlideImageLoader;
import com.zenleren.interestingsale.view.SparseViewHolder;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

/**
 * @description: Banner
 *
 */
public class BannerAdapter extends BaseVLayoutAdapter {

    /**
     * Kept to map a clicked carousel position back to its BannerItem.
     */
    private List<BannerItem> banners;

    private final List<String> imageUrls = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public BannerAdapter(Context context, LayoutHelper layoutHelper) {
        super(context, layoutHelper);
    }

    public void setBanners(List<BannerItem> banners) {
        this.banners = banners;

        // Cleared and refilled in place, so the same list objects are handed to the carousel on
        // each bind. A null argument fails at banners.size().
        imageUrls.clear();
        titles.clear();
        for (int i = 0; i < banners.size(); i++) {
            BannerItem banner = banners.get(i);
            String url = banner.image;
            String title = banner.activity_name;
            imageUrls.add(url);
            titles.add(title);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.banner_pager;
    }

    @Override
    public int getItemCount() {
        // Exactly one row whatever the banner count; all banners live inside that single carousel.
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public void bindItem(SparseViewHolder viewHolder, int position) {

        // The carousel is configured only when the layout's root view is the Banner itself; any
        // other root leaves the row unbound.
        if (viewHolder.itemView instanceof Banner) {
            Banner banner = (Banner) viewHolder.itemView;
            banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
            //设置图片加载器
            banner.setImageLoader(new GlideImageLoader());
            //设置图片数据
            banner.setImages(imageUrls);
            //设置轮播时间
            banner.setDelayTime(5000);
            banner.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(int position) {
                    final BannerItem bannerItem = banners.get(position);
                    Intent intent = new Intent(context, ActiveActivity.class);
                    intent.putExtra("url", bannerItem.url);
                    intent.putExtra("title", bannerItem.activity_name);
                    context.startActivity(intent);

                }
            });
            //banner设置方法全部调用完毕时最后调用
            banner.start();
        }

    }
}
