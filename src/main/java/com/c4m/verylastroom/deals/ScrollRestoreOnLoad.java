/*
 * Posted after each load; moves the list to the fragment's saved scrollPosition and does nothing
 * once the fragment is no longer added.
 */
package com.c4m.verylastroom.deals;

final class ScrollRestoreOnLoad implements Runnable {
    final DealListFragment fragment;

    ScrollRestoreOnLoad(DealListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        if (fragment.isAdded()) {
            fragment.listView.setSelection(fragment.scrollPosition);
        }
    }
}
