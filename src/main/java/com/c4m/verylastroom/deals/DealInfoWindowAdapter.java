/*
 * Builds the info window for a deal marker on the owner's map. The marker title becomes the price
 * text, and the deal read back from the marker's JSON snippet decides whether a star bar shows.
 */
package com.c4m.verylastroom.deals;

import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.c4m.sdk.parsers.datamodels.Deal;
import com.c4m.sdk.utils.MiscUtils;
import com.c4m.verylastroom.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

final class DealInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
	final DealMapFragment owner;

	DealInfoWindowAdapter(DealMapFragment dealMapFragment) {
		owner = dealMapFragment;
	}

	// An InfoWindowAdapter we can use to create the view we want in the InfoWindow
	@Override
	public View getInfoWindow(Marker marker) {
		View v = owner.inflater.inflate(R.layout.info_window_layout, null);
		Deal snippet = MiscUtils.createGson().fromJson(marker.getSnippet(), Deal.class);
		TextView price = (TextView) v.findViewById(R.id.adapter_price);
		price.setText(marker.getTitle());
		RatingBar rb = (RatingBar) v.findViewById(R.id.adapter_stars);
		// Zero or fewer stars hides the bar, but as INVISIBLE rather than GONE, so the bar keeps
		// its space.
		if (snippet.hotel.nb_star > 0) {
			rb.setNumStars(snippet.hotel.nb_star);
			rb.setVisibility(View.VISIBLE);
		} else
			rb.setVisibility(View.INVISIBLE);

		return v;
	}

	/**
	 * Null is fine here because getInfoWindow returns a whole window, and the map uses that
	 * instead.
	 */
	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}
}
