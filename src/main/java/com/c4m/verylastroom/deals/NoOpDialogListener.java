/*
 * Dialog button listener that does nothing on click; the dialog still closes on its own, as
 * AlertDialog buttons do.
 */
package com.c4m.verylastroom.deals;

import android.content.DialogInterface;

final class NoOpDialogListener implements DialogInterface.OnClickListener {
    private final BestDealsFragment fragment;

    NoOpDialogListener( BestDealsFragment bestDealsFragment ) {
        fragment = bestDealsFragment;
    }

    @Override
    public final void onClick( DialogInterface dialog, int id )
    { }
}
