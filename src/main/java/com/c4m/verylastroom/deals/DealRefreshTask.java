/*
 * Each timer tick sends message 1 to the fragment's handler, so the list refresh runs on the
 * handler's thread rather than the timer's.
 */
package com.c4m.verylastroom.deals;

import java.util.TimerTask;

final class DealRefreshTask extends TimerTask {
    final DealListFragment fragment;

    DealRefreshTask(DealListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.handler.obtainMessage(1).sendToTarget();
    }
}
