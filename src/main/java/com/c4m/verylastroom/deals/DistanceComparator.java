/*
 * Orders cities nearest first by their straight-line distance in metres from a fixed location, as
 * Location.distanceTo measures it.
 */
package com.c4m.verylastroom.deals;

import android.location.Location;

import com.c4m.sdk.parsers.datamodels.City;
import com.c4m.sdk.utils.MiscUtils;

import java.util.Comparator;

final class DistanceComparator implements Comparator {
	final NearbyCitiesFragment owner;
	final Location location;

	DistanceComparator(NearbyCitiesFragment nearbyCitiesFragment, Location location) {
		owner = nearbyCitiesFragment;
		this.location = location;
	}

	@Override
	public final int compare(Object first, Object second) {
		City city1 = (City) first;
		City city2 = (City) second;
		Location location1 = MiscUtils.createLocation(city1.latitude, city1.longitude);
		Location location2 = MiscUtils.createLocation(city2.latitude, city2.longitude);
		// Comparing instead of subtracting keeps close distances apart: 500.2 m against 500.7 m
		// still gives -1, so the first city sorts earlier.
		float distance1 = location.distanceTo(location1);
		float distance2 = location.distanceTo(location2);

		if (distance1 < distance2)
			return -1;
		else if (distance1 > distance2)
			return 1;

		return 0;
	}
}
