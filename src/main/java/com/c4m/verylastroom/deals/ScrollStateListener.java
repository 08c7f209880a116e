/*
 * Keeps the fragment's scrolling flag true during touch or fling scrolling and false when the list
 * is idle, so BestDealsHandler skips its refresh while the list moves. Per-frame scroll events are
 * ignored.
 */
package com.c4m.verylastroom.deals;

import android.widget.AbsListView;

final class ScrollStateListener implements AbsListView.OnScrollListener {
    private final BestDealsFragment fragment;

    ScrollStateListener( BestDealsFragment bestDealsFragment ) {
        fragment = bestDealsFragment;
    }

    @Override
    public final void onScroll( AbsListView view, int firstVisibleItem, int visibleItemCount,
                                int totalItemCount )
    { }

    @Override
    public final void onScrollStateChanged( AbsListView view, int scrollState )
    { fragment.scrolling = ( scrollState != SCROLL_STATE_IDLE ); }
}
