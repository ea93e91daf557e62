/*
 * Loads each comment image url into its own grid cell. The cell layout's root view must be an
 * ImageView, since bindItem casts itemView to it.
 */
package com.zenleren.interestingsale.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zenleren.interestingsale.R;
import com.zenleren.interestingsale.view.SparseViewHolder;

/**
 * @description: 评论图片Adapter
 *
 */
public class CommentImageAdapter extends BaseRecyclerAdapter<String> {
    public CommentImageAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.comment_img_item;
    }

    @Override
    public void bindItem(SparseViewHolder holder, int position) {
        String image = items.get(position);
        ImageView imageView = (ImageView) holder.itemView;
        // No placeholder or error image is set for the cell.
        Glide.with(context).load(image).into(imageView);
    }
}
