/*
 * Handles the search button by resolving the selected place to a city and opening its deals
 * through searchNearestCity.
 */
package com.c4m.verylastroom.deals;

import android.view.View;

final class SearchClickListener implements View.OnClickListener {
    final SearchFragment fragment;

    SearchClickListener(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.searchNearestCity();
    }
}
