/*
 * Destroys the fragment's loader when run later from a posted Handler message, and does nothing if
 * the fragment has been detached by then.
 */
package com.c4m.verylastroom.deals;

final class DestroyLoaderRunnable implements Runnable {
    private final BestDealsFragment fragment;

    DestroyLoaderRunnable( BestDealsFragment bestDealsFragment ) {
        fragment = bestDealsFragment;
    }

    @Override
    public final void run() {
        if( fragment.isAdded() )
        { fragment.getLoaderManager().destroyLoader( fragment.loaderId ); }
    }
}
