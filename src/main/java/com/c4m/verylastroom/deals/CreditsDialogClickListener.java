/*
 * Button listener for the empty-code alert in CreditsFragment; onClick does nothing, so the button
 * only closes the dialog.
 */
package com.c4m.verylastroom.deals;

import android.content.DialogInterface;

final class CreditsDialogClickListener implements DialogInterface.OnClickListener
{
	final CreditsFragment creditsFragment;

	CreditsDialogClickListener(CreditsFragment creditsFragment)
	{
		this.creditsFragment = creditsFragment;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
	}
}
