/*
 * Shows hotel deals as map markers, either all deals of a city or a single deal, depending on
 * which of cityId and dealId is positive. onCreateView adds the map fragment, and onStart takes
 * its map, wires the info-window adapter and click listener, and centres the camera. startLoader
 * then queries the join provider so that onLoadFinished can place markers and fit the camera.
 * Marker positions collect in boundsBuilder, which CameraBoundsListener also reads. Info-window
 * clicks lead to deal details, booking or sign-in.
 */
package com.c4m.verylastroom.deals;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.c4m.sdk.callbacks.PositionListener;
import com.c4m.sdk.parsers.ParseResult;
import com.c4m.sdk.parsers.datamodels.CityDataModel;
import com.c4m.sdk.parsers.datamodels.Deal;
import com.c4m.sdk.parsers.datamodels.User;
import com.c4m.sdk.utils.Formula;
import com.c4m.sdk.utils.MiscUtils;
import com.c4m.sdk.utils.TrackingManager;
import com.c4m.verylastroom.R;
import com.c4m.verylastroom.activities.BaseActivity;
import com.c4m.verylastroom.city.CityDatabase;
import com.c4m.verylastroom.database.data.provider.DealColumns;
import com.c4m.verylastroom.database.data.provider.vlrJoinProvider;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public final class DealMapFragment extends BaseFragment implements android.support.v4.app.LoaderManager.LoaderCallbacks<Cursor>, PositionListener, GoogleMap.OnInfoWindowClickListener {
	/**
	 * When positive, the city takes precedence over dealId in startLoader, onStart and
	 * onInfoWindowClick.
	 */
	private int cityId;
	private int dealId;
	/**
	 * Read when prices are computed and passed on to the detail and booking screens; onSelected
	 * changes it.
	 */
	public int nightCount = 1;
	GoogleMap map;
	LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
	/**
	 * Kept from onCreateView so DealInfoWindowAdapter can inflate info windows.
	 */
	LayoutInflater inflater;
	Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments both ids stay 0, and then startLoader loads nothing.
		Bundle bundle = getArguments();
		if (bundle != null) {
			cityId = bundle.getInt("ARG_CITY_ID", 0);
			dealId = bundle.getInt("ARG_DEAL_ID", 0);
		}
	}

	@Override
	public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
		if (getActivity() == null)
			return null;

		switch (id) {
		case R.id.loader_deals: {
			// Columns carry the deals table prefix because the query runs on the join URI.
			// Ordering by position makes the first row the first deal.
			String queryString = "deals." + DealColumns.CITY_ID.getColumnName() + "=?";
			String orderString = "deals." + DealColumns.POSITION.getColumnName() + " ASC";
			return new android.support.v4.content.CursorLoader(getActivity().getApplicationContext(), vlrJoinProvider.JOIN_CONTENT_URI, vlrJoinProvider.PROJECTION, queryString,
					new String[] { "" + cityId }, orderString);
		}
		case R.id.loader_deal: {
			String queryString = "deals." + DealColumns.ID.getColumnName() + "=?";
			return new android.support.v4.content.CursorLoader(getActivity().getApplicationContext(), vlrJoinProvider.JOIN_CONTENT_URI, vlrJoinProvider.PROJECTION, queryString,
					new String[] { "" + dealId }, null);
		}
		}
		// Any other loader id gets no loader.
		return null;
	}

	@Override
	public void onLoaderReset(android.support.v4.content.Loader<Cursor> loader) {
	}

	/**
	 * Every row becomes a marker; the markers of the previous load are cleared first.
	 */
	@Override
	public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader, Cursor data) {
			// Keeps the last row's deal after the loop, for the single-result zoom.
			Deal deal = null;

			if (map != null && data != null) {
			resetMap();
			// Rewinding lets a cursor that was already read be walked again from its first row.
			data.moveToPosition(-1);
			while (data.moveToNext()) {
				deal = Deal.getFromCursor(context, data);
				Formula formula = new Formula(deal);
				double price = deal.getPriceWithNightNumber(formula, nightCount);
				// For example, price 89.5 with currency EUR gives the title 89.50EUR.
				// String.format uses the default locale, so the separator may be a comma.
				MarkerOptions marker = new MarkerOptions().position(new LatLng(deal.hotel.address.latitude, deal.hotel.address.longitude)).title(String.format("%.2f", price) + deal.currency);
				// The whole deal rides in the snippet as JSON, which lets the info window and
				// click handler rebuild it without another query.
				marker.snippet(MiscUtils.createGson().toJson(deal, Deal.class));
				Marker m = map.addMarker(marker);

				if (data.isFirst())
					m.showInfoWindow();

				boundsBuilder.include(marker.getPosition());
			}

			// If we found that lots of deals are nearby, zoom out
			if (data.getCount() > 1)

				try {
				// With three deals, the camera animates to the smallest box holding all three,
				// padded by 150 pixels.
				map.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 150));
			} catch (IllegalStateException ise) {
				// The map has not been laid out yet: retry once its layout is done
				View view = mapFragment.getView();

				// A dead observer gets no listener, so no refit follows.
				if (view.getViewTreeObserver().isAlive())
					view.getViewTreeObserver().addOnGlobalLayoutListener(new CameraBoundsListener(this));
			}
			// If we have only one, zoom once
			else if (data.getCount() == 1 && deal != null)
					map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(deal.hotel.address.latitude, deal.hotel.address.longitude), 15.f));
			}
	}

	private SupportMapFragment mapFragment;

	@Override
	public void onSelected(int nbNights) {
		// Markers already drawn keep their old price until the next load.
		nightCount = nbNights;
	}

	private void resetMap() {
		if (map != null)
			map.clear();

		// A fresh builder drops earlier positions, which would otherwise keep widening the fitted
		// bounds.
		boundsBuilder = new LatLngBounds.Builder();
	}

	@Override
	public void onRemoved(int id) {
		// A new city clears the old markers at once; the same city keeps them until the reload
		// redraws.
		if (cityId != id)
			resetMap();

		cityId = id;
		startLoader();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_map, container, false);
		this.inflater = inflater;
		// The child map fragment is added once per instance, so a recreated view gets no second
		// map.
		if (mapFragment == null) {
			mapFragment = SupportMapFragment.newInstance();
			android.support.v4.app.FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
			fragmentTransaction.add(R.id.map_container, mapFragment);

			fragmentTransaction.commit();
		}

		if (getActivity() != null)
			context = getActivity().getApplicationContext();

		resetMap();
		return rootView;
	}

	/**
	 * Only stores the id; nothing reloads until startLoader runs.
	 */
	public final void setCityId(int id) {
		cityId = id;
	}

	public final void startLoader() {
		// With cityId 3 and dealId 7 the city's deals load; with both at 0 nothing loads.
		if (cityId > 0)
			getLoaderManager().restartLoader(R.id.loader_deals, null, this);
		else if (dealId > 0)
			getLoaderManager().restartLoader(R.id.loader_deal, null, this);
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		Deal snippet = MiscUtils.createGson().fromJson(marker.getSnippet(), Deal.class);

		if (cityId > 0) {
			DealDetailsHostFragment fragment = new DealDetailsHostFragment();
			Bundle bundle = new Bundle();
			// Passes the clicked deal's own id and position, not the fragment's dealId.
			bundle.putInt("ARG_DEAL_ID", snippet.id);
			bundle.putInt("ARG_CITY_ID", cityId);
			bundle.putInt("ARG_NB_NIGHTS", nightCount);
			bundle.putInt("ARG_DEAL_POSITION", snippet.position);
			fragment.setArguments(bundle);
			((BaseActivity) getActivity()).showFragment(fragment, true);
		} else if (dealId > 0) {
			User user = User.getRegisteredUser(getActivity().getApplicationContext());

			if (user != null) {
				// A deal with any status other than running ignores the click.
				if (snippet.status.equals("running")) {
					BookingFragment fragment = new BookingFragment();
					Bundle bundle = new Bundle();
					bundle.putInt("ARG_DEAL_ID", dealId);
					bundle.putInt("ARG_NB_NIGHTS", nightCount);
					fragment.setArguments(bundle);
					((BaseActivity) getActivity()).showFragment(fragment, true);
				}
			} else {
				AccountFragment fragment = new AccountFragment();
				Bundle bundle = new Bundle();
				bundle.putBoolean("ARG_FAST_CONNECT", true);
				fragment.setArguments(bundle);
				((BaseActivity) getActivity()).showFragment(fragment, true);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// onCreateView created mapFragment before this runs. A null map leaves the listeners unset
		// and the camera where it was.
		map = mapFragment.getMap();
		if (map != null) {
			map.setMyLocationEnabled(true);
			map.setOnInfoWindowClickListener(this);
			map.setInfoWindowAdapter(new DealInfoWindowAdapter(this));

			// Zoom on the selected city
			if (cityId > 0) {
				// Zooms to 15 on the city's coordinates, but only if the local city database finds
				// the city.
				ParseResult results = CityDatabase.getInstance().findCityById(getActivity(), String.valueOf(cityId));
				if (results.data != null && ((CityDataModel) results.data).City != null)
					map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(((CityDataModel) results.data).City.latitude, ((CityDataModel) results.data).City.longitude), 15.f));
			}
			// Else zoom on the deal position
			else if (dealId > 0) {
				// The single deal gets a closer zoom of 17 and a tracking event with its name and
				// id.
				Deal deal = Deal.getFromId(getActivity().getApplicationContext(), dealId);
				if (deal != null) {
					map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(deal.hotel.address.latitude, deal.hotel.address.longitude), 17.f));
					TrackingManager.getInstance(getActivity()).trackEvent("deal", "location.show", deal.name, (long) deal.id);
				}
			}
		}
	}
}
