/*
 * Handles the back button: while the activity exists and is not finishing, it hides the keyboard
 * for the clicked view, then runs the activity's back action.
 */
package com.c4m.verylastroom.deals;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
    final SearchFragment fragment;

    BackClickListener(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
            fragment.hideKeyboard(v);
            fragment.getActivity().onBackPressed();
        }
    }
}
