/*
 * Handles each refresh tick from RefreshTimerTask on the handler's thread. While the fragment is
 * added and the list is not scrolling, it clears a closed cursor and calls reloadLoader whenever
 * the adapter has no open cursor. It then tells the adapter to redraw its rows.
 */
package com.c4m.verylastroom.deals;

import android.os.Handler;
import android.os.Message;

final class BestDealsHandler extends Handler {
    private final BestDealsFragment fragment;

    BestDealsHandler( BestDealsFragment bestDealsFragment ) {
        fragment = bestDealsFragment;
    }

    @Override
    public final void handleMessage( Message message ) {
        // A tick that arrives during a scroll is dropped, not deferred.
        if( fragment.isAdded() && !fragment.scrolling ) {
            // Reload when the adapter has no usable cursor
            if( fragment.isAdded()                                       &&
                    ( fragment.adapter != null )                         &&
                    ( ( ( fragment.adapter.getCursor() != null )         &&
                            fragment.adapter.getCursor().isClosed()  ) ||
                            ( fragment.adapter.getCursor() == null )        ) )
            {
                if( fragment.adapter.getCursor() != null )
                { fragment.adapter.swapCursor( null ); }
                fragment.reloadLoader();
            }
            if( fragment.adapter != null ) { fragment.adapter.notifyDataSetChanged(); }
        }
    }
}
