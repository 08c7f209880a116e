/*
 * Moves the best-deals list to the saved scrollPosition. It does so only when the fragment is
 * added, its loader exists and the adapter holds an open cursor, so setSelection acts on loaded
 * rows rather than on an empty list.
 */
package com.c4m.verylastroom.deals;

final class RestoreScrollRunnable implements Runnable {
    private final BestDealsFragment fragment;

    RestoreScrollRunnable( BestDealsFragment bestDealsFragment ) {
        fragment = bestDealsFragment;
    }

    @Override
    public final void run() {
        if( fragment.isAdded()      &&
                ( fragment.getLoaderManager().
                        getLoader( fragment.loaderId ) != null ) &&
                fragment.isAdded()                                    &&
                ( fragment.adapter != null                            ) &&
                ( fragment.adapter.getCursor() != null                ) &&
                !fragment.adapter.getCursor().isClosed() ) {
            fragment.listView.
                    setSelection  (
                            fragment.scrollPosition );
        }
    }
}
