/*
 * Starts the deal loader from a posted runnable and does nothing once the fragment is detached;
 * initLoader reuses a loader that already exists with that id.
 */
package com.c4m.verylastroom.deals;

final class DealLoaderStarter implements Runnable {
    final DealListFragment fragment;

    DealLoaderStarter(DealListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        if (fragment.isAdded()) {
            fragment.getLoaderManager().initLoader(fragment.loaderId, null, fragment);
        }
    }
}
