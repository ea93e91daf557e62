/*
 * Applies the BaseRecyclerAdapter row pattern to a vlayout DelegateAdapter section. Each instance
 * carries the LayoutHelper that arranges its rows. Subclasses supply the layout id and binding,
 * and clicks arrive at onItemClick with the bound position. Several of these adapters can be
 * stacked in one RecyclerView, each owning its own public items list.
 */
package com.zenleren.interestingsale.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.zenleren.interestingsale.view.SparseViewHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * @description: VLayout中的Adapter
 *
 */
public abstract class BaseVLayoutAdapter<T> extends DelegateAdapter.Adapter {

    public Context context;

    /**
     * Returned unchanged from onCreateLayoutHelper, so one helper serves this adapter for its
     * whole life.
     */
    private final LayoutHelper layoutHelper;

    public List<T> items = new ArrayList<>();

    public BaseVLayoutAdapter(Context context, LayoutHelper layoutHelper) {
        this.context = context;
        this.layoutHelper = layoutHelper;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((SparseViewHolder) holder, position);
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return layoutHelper;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    public SparseViewHolder newViewHolder(ViewGroup parent, int viewType) {
        // Looks up a LayoutInflater from context for every new row instead of caching one.
        View view = LayoutInflater.from(context).inflate(getLayoutId(viewType), parent, false);
        return new SparseViewHolder(view);
    }

    public abstract int getLayoutId(int viewType);


    public void bindViewHolder(SparseViewHolder viewHolder, final int position) {
        // The position is captured when bound; removeAt rebinds later rows so their captured
        // positions stay in step.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(position);
            }
        });
        bindItem(viewHolder, position);
    }

    public void onItemClick(int index) {
    }

    public abstract void bindItem(SparseViewHolder viewHolder, int position);

    public void addAll(Collection<T> collection) {
        int oldRawCount = items.size();
        // Inserting 2 items after 5 notifies range (5, 2); an empty collection leaves the list
        // unchanged and sends no notification.
        if (items.addAll(collection)) {
            notifyItemRangeInserted(oldRawCount, collection.size());
        }
    }

    public void removeAt(int position) {
        items.remove(position);
        notifyItemRemoved(position);
        // After removing index 2 of 6, rows 2 to 4 are rebound through range (2, 3).
        if (position != items.size()) {
            notifyItemRangeChanged(position, items.size() - position);
        }
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }
}
