/*
 * Lists the cities around a location passed in the arguments, nearest first, and hands a tapped
 * city to the listener. onCreateView looks up nearby cities in the local city database, sorts them
 * with DistanceComparator, drops one that is too close, and gives the rest to NearbyCityAdapter.
 * onItemClick then reads the city back from that adapter by its position.
 */
package com.c4m.verylastroom.deals;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.c4m.sdk.callbacks.CityCallback;
import com.c4m.sdk.parsers.ParseResult;
import com.c4m.sdk.parsers.datamodels.CitiesDataModel;
import com.c4m.sdk.parsers.datamodels.City;
import com.c4m.sdk.parsers.datamodels.GooglePlaceLocation;
import com.c4m.sdk.utils.MiscUtils;
import com.c4m.verylastroom.R;
import com.c4m.verylastroom.adapters.NearbyCityAdapter;
import com.c4m.verylastroom.city.CityDatabase;

import java.util.ArrayList;
import java.util.Collections;

public final class NearbyCitiesFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	ListView listView;
	NearbyCityAdapter adapter;
	CityCallback listener;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_no_result_search, container, false);
		// Arguments must be set; only the location inside them may be absent.
		Bundle arguments = getArguments();
		this.listView = ((ListView) view.findViewById(R.id.list_cities_around));

		GooglePlaceLocation location = (GooglePlaceLocation) arguments.getSerializable("ARG_CITY_LOCATION");
		// Without a location this stays at latitude and longitude 0, and the list stays empty.
		Location current = new Location("searchLocation");

		TextView noresTitle = (TextView) view.findViewById(R.id.no_result_title);
		noresTitle.setOnClickListener(null);
		TextView noresInfo = (TextView) view.findViewById(R.id.adapter_content);
		noresInfo.setOnClickListener(null);

		ArrayList<City> cities = new ArrayList<City>();
		if (location != null) {
			current.setLongitude(location.lng);
			current.setLatitude(location.lat);
			ParseResult result = CityDatabase.getInstance().findCitiesNear(getActivity(), location, 100000);
			CitiesDataModel data = (CitiesDataModel) result.data;
			// Sorts the model's own list in place before copying it, so the adapter receives
			// cities nearest first.
			Collections.sort(data.City, new DistanceComparator(this, current));

			cities = new ArrayList<City>(data.City);
		}

		if (cities.size() > 0) {
			City c = cities.get(0);
			// Only the nearest city is checked. At 999 m the kilometre count truncates to 0 and
			// the city is removed; at 1500 m the count is 1 and the city is kept.
			Location l = MiscUtils.createLocation(c.latitude, c.longitude);
			// Drop the closest city when it lies less than one kilometre away
			if ((int) (current.distanceTo(l) / 1000.) == 0)
				cities.remove(c);
		}

		this.adapter = new NearbyCityAdapter(getActivity(), cities, current);
		this.listView.setAdapter(this.adapter);
		this.listView.setOnItemClickListener(this);

		return view;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps do nothing until something assigns the listener field.
		if (this.listener != null) {
			City city = (City) this.adapter.getItem(position);
			this.listener.onCity(city);
		}
	}
}
