/*
 * Makes visible the loading overlay of the BookingFragment behind an EmailSupportListener; that
 * listener's click posts it to run on the UI thread.
 */
package com.c4m.verylastroom.deals;

import android.view.View;

final class ShowViewRunnable implements Runnable {
            final EmailSupportListener listener;

            ShowViewRunnable(EmailSupportListener input) {
                this.listener = input;
            }

            public final void run() {
                this.listener.owner.loadingLayout.setVisibility(View.VISIBLE);
            }
        }
