/*
 * Reports scroll changes of a NestedScrollView to a single listener. It flags when the content's
 * bottom edge meets the viewport's bottom, or when the scroll is back at the top.
 */
package com.zenleren.interestingsale.view;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.View;

public class ObservableNestedScrollView extends NestedScrollView {
    private OnScrollListener listener;

    public ObservableNestedScrollView(Context context) {
        super(context);
    }

    public ObservableNestedScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ObservableNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(OnScrollListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);

        View child = getChildAt(0);
        if (child != null) {
            int scrollViewHeight = getHeight();
            // Distance still left to scroll down. For a child ending at 2000px in an 800px view
            // scrolled to 1200, the offset is 0, which counts as the bottom.
            int scrollContentOffset = child.getBottom() - (scrollViewHeight + getScrollY());

            // Bottom is checked first, so when the content exactly fits and scrollY is 0, only
            // onScrollBottom fires.
            if (scrollContentOffset == 0) {
                if (listener != null) {
                    listener.onScrollBottom();
                }
            } else if (getScrollY() == 0) {
                if (listener != null) {
                    listener.onScrollTop();
                }
            }

            // Fires on every change while a child exists, after any bottom or top callback.
            if (listener != null) {
                listener.onScrolled(scrollContentOffset, scrollX, scrollY, oldScrollX, oldScrollY);
            }
        }
    }

    public interface OnScrollListener {

        void onScrollBottom();

        void onScrolled(int bottomOffset, int scrollX, int scrollY, int oldScrollX, int oldScrollY);

        void onScrollTop();
    }

}
