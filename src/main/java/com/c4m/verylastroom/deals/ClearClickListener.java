/*
 * Empties the search bar, hides the clear button and shows the current-location and history list,
 * then asks the keyboard to show for the search bar.
 */
package com.c4m.verylastroom.deals;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class ClearClickListener implements View.OnClickListener {
    final SearchFragment fragment;

    ClearClickListener(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Setting empty text also runs afterTextChanged, which already shows the default list and
        // hides the clear button.
        fragment.searchBar.setText("");
        fragment.clearButton.setVisibility(View.GONE);
        fragment.showDefaultList();
        ((InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(fragment.searchBar, InputMethodManager.SHOW_IMPLICIT);
    }
}
