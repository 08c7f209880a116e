package com.c4m.verylastroom.deals;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Submits the account email when the keyboard action id is 6.
 */
final class PasswordDoneListener implements TextView.OnEditorActionListener {
	final AccountFragment owner;

	PasswordDoneListener(AccountFragment accountFragment) {
		owner = accountFragment;
	}

	@Override
	public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		if (actionId == 6)
			owner.submitEmail();

		// Returning false lets the keyboard also run its default handling of the action.
		return false;
	}
}
