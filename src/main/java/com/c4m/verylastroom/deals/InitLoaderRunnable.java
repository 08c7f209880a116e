/*
 * Initialises the fragment's loader, with the fragment as callbacks, when run later from a posted
 * Handler message; it is skipped if the fragment has been detached.
 */
package com.c4m.verylastroom.deals;

final class InitLoaderRunnable implements Runnable {
    private final BestDealsFragment fragment;

    InitLoaderRunnable( BestDealsFragment bestDealsFragment ) {
        fragment = bestDealsFragment;
    }

    @Override
    public final void run() {
        if( fragment.isAdded() )
        { fragment.getLoaderManager().initLoader( fragment.loaderId, null, fragment ); }
    }
}
