package com.norrolor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView that asks for the next page when its last item comes into view. onLoadMore is called
 * once, and again only after onLoadMoreComplete, and only while hasMorePages(true) is set. It
 * adds no footer of its own, so callers' header and footer counts stay theirs.
 */
public class EndlessListView extends ListView {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener mOnLoadMoreListener;
    private OnScrollListener mOnScrollListener;
    private boolean mHasMorePages;
    private boolean mIsLoading;

    /**
     * AbsListView also calls onScroll after each layout, e.g. when the adapter's data changes, so
     * a page that does not fill the screen asks for the next one too.
     */
    private final OnScrollListener mScrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (mOnScrollListener != null) {
                mOnScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (mOnScrollListener != null) {
                mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            if (mOnLoadMoreListener != null && mHasMorePages && !mIsLoading
                    && visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                mIsLoading = true;
                mOnLoadMoreListener.onLoadMore();
            }
        }
    };

    public EndlessListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        super.setOnScrollListener(mScrollListener);
    }

    /**
     * The caller's listener is kept and called from this list's own listener.
     */
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mOnScrollListener = l;
        // Setting it again makes AbsListView report the current position, as it would to l.
        super.setOnScrollListener(mScrollListener);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    public void hasMorePages(boolean hasMorePages) {
        mHasMorePages = hasMorePages;
    }

    public void onLoadMoreComplete() {
        mIsLoading = false;
    }
}
