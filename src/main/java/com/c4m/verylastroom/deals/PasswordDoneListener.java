/*
 * Forwards only the done action from a text field to the owning account fragment; any other action
 * id is passed over.
 */
package com.c4m.verylastroom.deals;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Submits the account email on the keyboard's done action.
 */
final class PasswordDoneListener implements TextView.OnEditorActionListener {
	final AccountFragment owner;

	PasswordDoneListener(AccountFragment accountFragment) {
		owner = accountFragment;
	}

	@Override
	public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE)
			owner.submitEmail();

		// Returning false leaves the action unconsumed.
		return false;
	}
}
