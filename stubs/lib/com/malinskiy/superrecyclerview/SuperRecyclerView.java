// Stand-in for SuperRecyclerView (com.malinskiy, support-library based): a FrameLayout with an androidx RecyclerView, a progress bar and a load-more bar.
package com.malinskiy.superrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class SuperRecyclerView extends FrameLayout {

    private final RecyclerView recycler;
    private final ProgressBar progress;
    private final ProgressBar moreProgress;
    private OnMoreListener onMoreListener;
    private int itemLeftToLoadMore = 10;
    private boolean isLoadingMore;

    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override public void onChanged() { isLoadingMore = false; }
        @Override public void onItemRangeChanged(int start, int count) { isLoadingMore = false; }
        @Override public void onItemRangeInserted(int start, int count) { isLoadingMore = false; }
        @Override public void onItemRangeRemoved(int start, int count) { isLoadingMore = false; }
        @Override public void onItemRangeMoved(int from, int to, int count) { isLoadingMore = false; }
    };

    public SuperRecyclerView(Context context) {
        this(context, null);
    }

    public SuperRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Views are built in code and none of the library's own XML attributes are read here, whereas
     * the real SuperRecyclerView inflates a layout chosen through those attributes and adds
     * swipe-to-refresh and an empty view, neither of which this stub has.
     */
    public SuperRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        recycler = new RecyclerView(context);
        addView(recycler, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progress = new ProgressBar(context);
        addView(progress, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        moreProgress = new ProgressBar(context);
        moreProgress.setVisibility(View.GONE);
        addView(moreProgress, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                checkForMore();
            }
        });
    }

    public RecyclerView getRecyclerView() {
        return recycler;
    }

    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        RecyclerView.Adapter<?> old = recycler.getAdapter();
        if (old != null) old.unregisterAdapterDataObserver(dataObserver);
        recycler.setAdapter(adapter);
        if (adapter != null) adapter.registerAdapterDataObserver(dataObserver);
        progress.setVisibility(View.GONE);
    }

    public void setLayoutManager(RecyclerView.LayoutManager manager) {
        recycler.setLayoutManager(manager);
    }

    /** Asks [listener] for more when at most [max] items are left below the last visible one. */
    public void setupMoreListener(OnMoreListener listener, int max) {
        onMoreListener = listener;
        itemLeftToLoadMore = max;
    }

    public void hideProgress() {
        progress.setVisibility(View.GONE);
    }

    public void hideMoreProgress() {
        moreProgress.setVisibility(View.GONE);
    }

    private void checkForMore() {
        RecyclerView.LayoutManager manager = recycler.getLayoutManager();
        RecyclerView.Adapter<?> adapter = recycler.getAdapter();
        if (manager == null || adapter == null || onMoreListener == null || isLoadingMore) return;
        int last = lastVisiblePosition(manager);
        int total = manager.getItemCount();
        if (last >= 0 && total - last <= itemLeftToLoadMore) {
            isLoadingMore = true;
            moreProgress.setVisibility(View.VISIBLE);
            onMoreListener.onMoreAsked(adapter.getItemCount(), itemLeftToLoadMore, last);
        }
    }

    private static int lastVisiblePosition(RecyclerView.LayoutManager manager) {
        if (manager instanceof LinearLayoutManager) { // GridLayoutManager included
            return ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        }
        if (manager instanceof StaggeredGridLayoutManager) {
            int last = -1;
            for (int position : ((StaggeredGridLayoutManager) manager).findLastVisibleItemPositions(null)) {
                last = Math.max(last, position);
            }
            return last;
        }
        return -1;
    }
}
