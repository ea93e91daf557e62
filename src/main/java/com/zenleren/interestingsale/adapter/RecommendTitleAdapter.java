/*
 * Shows a static title row in the vlayout list. Each addPlaceholder call appends an empty string
 * to the untyped items list, adding one more identical title row. bindItem leaves the inflated
 * layout as it is.
 */
package com.zenleren.interestingsale.adapter;

import android.content.Context;

import com.alibaba.android.vlayout.LayoutHelper;
import com.zenleren.interestingsale.R;
import com.zenleren.interestingsale.view.SparseViewHolder;

public class RecommendTitleAdapter extends BaseVLayoutAdapter {
    private int viewType = 102;

    public RecommendTitleAdapter(Context context, LayoutHelper layoutHelper) {
        super(context, layoutHelper);
    }

    public void addPlaceholder() {
        items.add("");
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.recommend_title;
    }

    @Override
    public void bindItem(SparseViewHolder viewHolder, int position) {
    }
}
