// Stand-in for SuperRecyclerView's OnMoreListener (com.malinskiy, support-library based): asked for more items near the end.
package com.malinskiy.superrecyclerview;

public interface OnMoreListener {
    void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition);
}
