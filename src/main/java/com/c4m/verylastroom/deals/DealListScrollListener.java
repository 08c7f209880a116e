/*
 * Tracks whether the deal list is scrolling. During a scroll that comes within two rows of the end
 * of a list longer than the screen, it saves the scroll position and calls the fragment's
 * selection callback. For example, with 20 rows, first visible 12 and six visible, 18 ≥ 18 fires.
 */
package com.c4m.verylastroom.deals;

import android.widget.AbsListView;

final class DealListScrollListener implements AbsListView.OnScrollListener {
    final DealListFragment fragment;

    DealListScrollListener(DealListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (firstVisibleItem + visibleItemCount >= totalItemCount - 2
                && totalItemCount > 0 && totalItemCount > visibleItemCount && fragment.scrolling) {
            if (firstVisibleItem + visibleItemCount - 1 == fragment.listView.getLastVisiblePosition()
                    && fragment.listView.getFirstVisiblePosition() != fragment.listView.getLastVisiblePosition()) {
                fragment.scrollPosition = fragment.listView.getFirstVisiblePosition() + 1;
            } else {
                fragment.scrollPosition = fragment.listView.getFirstVisiblePosition();
            }
            fragment.selectionCallback.onComplete();
        }
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any state other than idle, a fling included, counts as scrolling.
        fragment.scrolling = scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    }
}
