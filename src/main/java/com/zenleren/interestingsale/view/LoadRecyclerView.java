package com.zenleren.interestingsale.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A RecyclerView that asks its listener for the next page when scrolled to its last item. It asks
 * once, then waits until setLoadingFinished(true); after setNoMore(true) it asks no more.
 */
public class LoadRecyclerView extends RecyclerView {

    private LoadMoreListener loadMoreListener;
    private boolean loading = false;
    private boolean noMore = false;

    public LoadRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Null means no loading more.
     */
    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setLoadingFinished(boolean finished) {
        loading = !finished;
    }

    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (loadMoreListener == null || loading || noMore || dy <= 0) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return;
        }
        int lastPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        if (lastPosition >= 0 && lastPosition == layoutManager.getItemCount() - 1) {
            loading = true;
            loadMoreListener.onLoadMore();
        }
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }
}
