/*
 * Answers a dialog button on BookingFragment by posting HomeDialogRunnable to the UI thread, which
 * pops the top back-stack entry; which button was pressed is not checked.
 */
package com.c4m.verylastroom.deals;

import android.content.DialogInterface;

final class HomeDialogListener implements DialogInterface.OnClickListener {
        final BookingFragment owner;

        HomeDialogListener(BookingFragment input) {
            this.owner = input;
        }

        public final void onClick(DialogInterface dialogInterface, int i) {
            this.owner.getActivity().runOnUiThread(new HomeDialogRunnable(this));
        }
    }
