/*
 * Base for the app's list adapters. A subclass names a layout per view type and fills a
 * SparseViewHolder in bindItem. This class inflates rows, wires each row's click to onItemClick,
 * and keeps the backing items list. Its insert, remove and clear helpers send matching change
 * notifications.
 */
package com.zenleren.interestingsale.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenleren.interestingsale.view.SparseViewHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter {

    protected List<T> items = new ArrayList<>();
    public Context context;
    public LayoutInflater inflater;


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder always builds SparseViewHolder instances.
        bindViewHolder((SparseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public abstract int getLayoutId(int viewType);

    public SparseViewHolder newViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(getLayoutId(viewType), parent, false);
        return new SparseViewHolder(view);
    }

    public abstract void bindItem(SparseViewHolder holder, int position);

    public void bindViewHolder(SparseViewHolder holder, final int position) {
        // The click captures the position at bind time, so a row's listener is only correct until
        // items shift; removeAt therefore asks later rows to rebind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(position);
            }
        });
        bindItem(holder, position);
    }

    public void onItemClick(int index) {
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }


    public List<T> getItems() {
        return items;
    }

    public void addAll(Collection<T> collection) {
        int oldRawCount = items.size();
        // Notifies only when the list changed, so an empty collection sends nothing. With 3 items
        // and 2 added, the inserted range is (3, 2).
        if (items.addAll(collection)) {
            notifyItemRangeInserted(oldRawCount, collection.size());
        }
    }

    public void removeAt(int position) {
        items.remove(position);
        notifyItemRemoved(position);
        // Removing position 1 of 4 leaves 3 items and rebinds range (1, 2). Removing the last row
        // skips this step, since nothing follows it.
        if (position != items.size()) {
            notifyItemRangeChanged(position, items.size() - position);
        }
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

}
