/*
 * Answers the retry dialog's button by posting RetryRunnable to the UI thread of the
 * ReservationFragment's activity; the button index is ignored.
 */
package com.c4m.verylastroom.deals;

import android.content.DialogInterface;

final class RetryDialogListener implements DialogInterface.OnClickListener {
    final ReservationFragment fragment;

    RetryDialogListener(ReservationFragment input) {
        this.fragment = input;
    }

    public final void onClick(DialogInterface dialog, int which) {
        this.fragment.getActivity().runOnUiThread(new RetryRunnable(this));
    }
}
