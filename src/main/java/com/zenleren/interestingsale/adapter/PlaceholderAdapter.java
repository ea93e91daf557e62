/*
 * Fills a list with a fixed number of blank product_list_item rows, whatever items holds. bindItem
 * binds nothing, so each row shows only the layout's defaults.
 */
package com.zenleren.interestingsale.adapter;

import android.content.Context;

import com.zenleren.interestingsale.R;
import com.zenleren.interestingsale.view.SparseViewHolder;

public class PlaceholderAdapter extends BaseRecyclerAdapter {

    public PlaceholderAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemCount() {
        // Always 13 rows, independent of items.
        return 13;
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.product_list_item;
    }

    @Override
    public void bindItem(SparseViewHolder holder, int position) {

    }
}
