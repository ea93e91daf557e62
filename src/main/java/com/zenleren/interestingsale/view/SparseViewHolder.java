/*
 * A RecyclerView holder that caches child view lookups by id and carries two public timer fields
 * for adapters to fill.
 */
package com.zenleren.interestingsale.view;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

import com.zenleren.interestingsale.util.CountDownHelper;
import com.zenleren.interestingsale.util.ElapsedTimer;

public class SparseViewHolder extends RecyclerView.ViewHolder {
    private SparseArray<View> views = new SparseArray<>();

    public ElapsedTimer elapsedTimer;
    public CountDownHelper countDown;

    public SparseViewHolder(View itemView) {
        super(itemView);
    }

    // 缓存 findViewById 的结果
    public <T extends View> T getView(int id) {
        // A null lookup is stored as null, so a missing id is searched again on each call. The
        // unchecked cast fails at the caller if T is wrong.
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }
}
