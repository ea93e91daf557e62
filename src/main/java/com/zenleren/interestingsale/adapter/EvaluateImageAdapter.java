/*
 * Shows up to three attached pictures for one review, plus a trailing add cell while fewer than
 * three are attached. getItemCount reserves that extra slot, and bindItem decides for each
 * position whether it holds a picture or the add cell. Taps are passed to the PictureListener;
 * this adapter never changes its own list.
 */
package com.zenleren.interestingsale.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zenleren.interestingsale.R;
import com.zenleren.interestingsale.view.SparseViewHolder;

/*
评论所用的recyclerView  adapter
 */
public class EvaluateImageAdapter extends BaseRecyclerAdapter<String> {

    private PictureListener listener;

    public EvaluateImageAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemCount() {
        // With 0 pictures there is 1 cell, the add cell alone. With 2 pictures there are 3 cells,
        // the last being the add cell. With 3 or more there is exactly one cell per picture and no
        // add cell.
        return items.size()<3?items.size()+1:items.size();
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.evaluate_image_item;
    }

    @Override
    public void bindItem(SparseViewHolder holder, final int position) {
        ImageView image = holder.getView(R.id.iv_pic);
        ImageView delete = holder.getView(R.id.delete);
        // With an empty list the only position is 0, which is the add cell.
        if (items.size() == 0) {
            Glide.with(context).load(R.mipmap.ic_add_pic).into(image);
            delete.setVisibility(View.GONE);
        } else if (items.size() > 0 && items.size() < 3) {
            // With 2 pictures, positions 0 and 1 load their URIs with the delete badge shown, and
            // position 2 is the add cell with the badge hidden.
            if (position < items.size()) {
                String uri = items.get(position);
                Glide.with(context).load(uri).into(image);
                delete.setVisibility(View.VISIBLE);
            } else {
                Glide.with(context).load(R.mipmap.ic_add_pic).into(image);
                delete.setVisibility(View.GONE);
            }
        } else {
            String uri = items.get(position);
            Glide.with(context).load(uri).into(image);
            delete.setVisibility(View.VISIBLE);
        }

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the add cell reacts to image taps: position 0 when the list is empty, or
                // the position equal to the picture count when there are fewer than three. Taps on
                // a picture do nothing.
                if (items.size() == 0) {
                    if (listener != null) {
                        listener.onAddClick();
                    }
                } else if (items.size() > 0 && items.size() < 3) {
                    if (position == items.size()) {
                        if (listener != null) {
                            listener.onAddClick();
                        }
                    }
                }
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The badge is visible only on picture cells, so the position passed on is
                    // that picture's index in items.
                    listener.onDeleteClick(position);
                }
            }
        });
    }

    public void setListener(PictureListener listener) {
        this.listener = listener;
    }

    public interface PictureListener {
        void onAddClick();

        void onDeleteClick(int index);
    }
}
