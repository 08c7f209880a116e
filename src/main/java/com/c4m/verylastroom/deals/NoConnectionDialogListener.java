/*
 * Button listener for the no-connection dialog; a click does nothing beyond the dialog's own
 * dismissal.
 */
package com.c4m.verylastroom.deals;

import android.content.DialogInterface;

final class NoConnectionDialogListener implements DialogInterface.OnClickListener {
    final DealListFragment fragment;

    NoConnectionDialogListener(DealListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
