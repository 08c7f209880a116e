/*
 * Handles taps on result rows by passing the tapped place and the adapter's row type to
 * selectPlace, which uses that type as its mode.
 */
package com.c4m.verylastroom.deals;

import com.c4m.sdk.parsers.datamodels.GooglePlaceDetails;
import com.c4m.verylastroom.recycler.OnItemClickListener;

final class SearchResultClickListener implements OnItemClickListener {
    final SearchFragment fragment;

    SearchResultClickListener(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(int position) {
        // Ignored when the activity is gone or finishing, or when the adapter has no item at that
        // position.
        if (fragment.getActivity() != null && !fragment.getActivity().isFinishing() && fragment.resultsAdapter != null && fragment.resultsAdapter.getItem(position) != null) {
            GooglePlaceDetails place = fragment.resultsAdapter.getItem(position);
            fragment.selectPlace(place, fragment.resultsAdapter.getItemType(position));
        }
    }
}
