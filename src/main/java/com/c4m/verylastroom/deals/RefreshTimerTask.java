/*
 * Runs on the Timer's thread once a second and, while the fragment is added, sends message 1 to
 * the fragment's handler, which does the UI work.
 */
package com.c4m.verylastroom.deals;

import java.util.TimerTask;

final class RefreshTimerTask extends TimerTask {
    private final BestDealsFragment fragment;

    RefreshTimerTask( BestDealsFragment bestDealsFragment ) {
        fragment = bestDealsFragment;
    }

    @Override
    public final void run() {
        if( fragment.isAdded() ) {
            fragment.handler.obtainMessage( 1 ).sendToTarget();
        }
    }
}
