/*
 * Posted from onResume; restores the scrollPosition saved on a tap or a near-end scroll, and does
 * nothing once the fragment is detached.
 */
package com.c4m.verylastroom.deals;

final class ScrollRestoreOnResume implements Runnable {
    final DealListFragment fragment;

    ScrollRestoreOnResume(DealListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        if (fragment.isAdded()) {
            fragment.listView.setSelection(fragment.scrollPosition);
        }
    }
}
