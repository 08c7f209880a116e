/*
 * On each timer message, refreshes the deal list by calling notifyDataSetChanged, except while the
 * list is scrolling; the message content is not read.
 */
package com.c4m.verylastroom.deals;

import android.os.Handler;
import android.os.Message;

final class DealListHandler extends Handler {
    final DealListFragment fragment;

    DealListHandler(DealListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void handleMessage(Message message) {
        if (!fragment.scrolling) {
            fragment.adapter.notifyDataSetChanged();
        }
    }
}
