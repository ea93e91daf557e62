/*
 * Fills one row per count record with its title, its count on the right and its get time, straight
 * from the record's getters with no formatting.
 */
package com.zenleren.interestingsale.adapter;

import android.content.Context;
import android.widget.TextView;

import com.zenleren.interestingsale.R;
import com.zenleren.interestingsale.entity.CountRecordList;
import com.zenleren.interestingsale.view.SparseViewHolder;

/**
 * @description: 记录适配器
 *
 */
public class RecordAdapter extends BaseRecyclerAdapter<CountRecordList.DataBean> {

    public RecordAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.record_item;
    }

    @Override
    public void bindItem(SparseViewHolder holder, int position) {
        // No click handling is added, so tapping a row runs only the inherited no-op onItemClick.
        CountRecordList.DataBean item = items.get(position);

        TextView tv_title = holder.getView(R.id.tv_title);
        TextView tv_time = holder.getView(R.id.tv_time);
        TextView tv_right = holder.getView(R.id.tv_right);

        tv_title.setText(item.getTitle());
        tv_right.setText(item.getCount());
        tv_time.setText(item.getGet_time());
    }
}
