/*
 * Shows user comments with avatar, nickname, content, sku and time. Only when built with mode 1,
 * it also shows a three-column grid of each comment's images under it.
 */
package com.zenleren.interestingsale.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zenleren.interestingsale.R;
import com.zenleren.interestingsale.entity.CommentItem;
import com.zenleren.interestingsale.view.SparseViewHolder;

import java.util.List;

/**
 * @description: 用户评论适配器
 *
 */
public class CommentAdapter extends BaseRecyclerAdapter<CommentItem> {

    /**
     * Replaced by the constructor argument: 1 turns on the image grid, and any other value hides
     * it. The mode is fixed per adapter, so every row takes the same branch and a hidden grid
     * never has to be shown again on recycle.
     */
    private int imageMode = -1;

    public CommentAdapter(Context context, int mode) {
        super(context);
        this.imageMode = mode;
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.comment_item;
    }

    @Override
    public void bindItem(SparseViewHolder holder, int position) {
        CommentItem item = items.get(position);
        RoundedImageView user_image_view = holder.getView(R.id.user_image);
        TextView user_name_view = holder.getView(R.id.user_name);
        TextView time_view = holder.getView(R.id.time);
        TextView comment_view = holder.getView(R.id.comment);
        TextView tv_sku = holder.getView(R.id.tv_sku);
        RecyclerView recycler_view = holder.getView(R.id.recyclerView);

        RequestOptions requestOptions = new RequestOptions();
        requestOptions.placeholder(R.mipmap.ic_default_avatar);

        Glide.with(context).load(item.getAvatar()).apply(requestOptions).into(user_image_view);
        user_name_view.setText(item.getNickname());
        comment_view.setText(item.getContent());
        tv_sku.setText(item.getSku());
        time_view.setText(item.getCreate_time_str());

        if (imageMode == 1
                ) {
            // The grid neither takes focus nor scrolls on its own, so touches and scrolling stay
            // with the outer comment list.
            recycler_view.setFocusable(false);
            recycler_view.setNestedScrollingEnabled(false);
            recycler_view.setLayoutManager(new GridLayoutManager(context, 3));
            // A new image adapter is set on every bind, so a recycled row never shows the previous
            // comment's images.
            CommentImageAdapter adapter = new CommentImageAdapter(context);
            recycler_view.setAdapter(adapter);
            List<String> image_arr = item.getImage_arr();
            // A null or empty image list leaves the fresh adapter empty.
            if (image_arr != null && image_arr.size() > 0) {
                adapter.addAll(image_arr);
            }
        } else {
            recycler_view.setVisibility(View.GONE);
        }
    }
}
