/*
 * Handles the keyboard's search action. With non-blank text it picks the first result row, or
 * shows a no-result toast when the adapter has no first item.
 */
package com.c4m.verylastroom.deals;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.c4m.sdk.parsers.datamodels.GooglePlaceDetails;
import com.c4m.verylastroom.R;

final class SearchEditorActionListener implements TextView.OnEditorActionListener {
    final SearchFragment fragment;

    SearchEditorActionListener(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;

        // Every search action is reported as handled, even with blank text, so the editor runs no
        // default action for it; any other action returns false.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (v != null && v.getText() != null && !v.getText().toString().trim().isEmpty()) {
                GooglePlaceDetails firstItem = fragment.resultsAdapter.getItem(0);

                if (firstItem == null) {
                    if (fragment.getActivity() != null) {
                        Toast.makeText(fragment.getActivity(), fragment.getResources().getString(R.string.search_fragment_no_result), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    fragment.hideKeyboard(v);

                    // The first row is only selected while the result list and the clear button
                    // are both visible; mode 2 takes the branch of selectPlace that fetches place
                    // details.
                    if (fragment.resultsView.getVisibility() == View.VISIBLE && fragment.clearButton.getVisibility() == View.VISIBLE) {
                        fragment.selectPlace(firstItem, 2);
                    }
                }
            }
            handled = true;
        }
        return handled;
    }
}
