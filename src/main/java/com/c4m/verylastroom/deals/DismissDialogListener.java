/*
 * Positive-button listener for the no-network dialog; it does nothing itself, since an AlertDialog
 * button click dismisses the dialog by default, so OK just closes it.
 */
package com.c4m.verylastroom.deals;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener
{
	final BookNowClickListener clickListener;

	/**
	 * @param clickListener
	 *            booknowclick listener
	 */
	DismissDialogListener(final BookNowClickListener clickListener)
	{
		super();
		this.clickListener = clickListener;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which)
	{
		// Do nothing.
	}
}
