/*
 * Shows place results as one-line rows, all with the same layout; the kind of each row is encoded
 * in its place_id, which getItemType maps to 0, 1 or 2. setItems replaces the whole list through
 * the base ItemListAdapter.
 */
package com.c4m.verylastroom.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.c4m.sdk.parsers.datamodels.GooglePlaceDetails;
import com.c4m.verylastroom.recycler.ItemListAdapter;

import java.util.List;

/**
 * Rows of the search screen: the current location (place_id "0"), history cities (place_id "1")
 * and Google Places predictions.
 */
public final class SearchResultsAdapter extends ItemListAdapter<GooglePlaceDetails, SearchResultsAdapter.PlaceHolder> {

    public SearchResultsAdapter(List<GooglePlaceDetails> places) {
        addItems(places);
    }

    public final void setItems(List<GooglePlaceDetails> places) {
        // Clearing first makes the new list replace the old one rather than extend it.
        clear();
        addItems(places);
    }

    /**
     * Null when there is no row at this position.
     */
    @Override
    public GooglePlaceDetails getItem(int position) {
        // Out-of-range positions, including -1, give null instead of reaching the base class.
        return position >= 0 && position < getItemCount() ? super.getItem(position) : null;
    }

    /**
     * 0 for the current location, 1 for a history city, 2 for a Google place.
     */
    public int getItemType(int position) {
        GooglePlaceDetails place = getItem(position);
        if (place != null && "0".equals(place.place_id)) {
            return 0;
        }
        // Null rows and any other place_id count as Google places, so an out-of-range position
        // returns 2.
        return place != null && "1".equals(place.place_id) ? 1 : 2;
    }

    @Override
    public PlaceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The viewType is not used; every row uses simple_list_item_1.
        View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        return new PlaceHolder(view);
    }

    @Override
    public void onBindViewHolder(PlaceHolder holder, int position) {
        holder.name.setText(getItem(position).name);
    }

    static final class PlaceHolder extends RecyclerView.ViewHolder {
        final TextView name;

        PlaceHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(android.R.id.text1);
        }
    }
}
