package com.c4m.verylastroom.deals;

import android.location.Location;

import com.c4m.sdk.parsers.datamodels.City;
import com.c4m.sdk.parsers.datamodels.GooglePlaceDetails;
import com.c4m.sdk.utils.MiscUtils;

import java.util.Comparator;

/**
 * Small comparator implementation to sort cities
 * by number of deals first and distance second.
 * 
 */
final class CityDistanceComparator implements Comparator {
	
	final DealsHostFragment host;
	
	final GooglePlaceDetails searchOrigin;

	CityDistanceComparator (DealsHostFragment anInstance, GooglePlaceDetails aSearchOrigin) {
		host = anInstance;
		searchOrigin = aSearchOrigin;
	}

	@Override
	public final int compare (Object left, Object right) {
		City lhs = (City) left;
		City rhs = (City) right;
		
		int result = 0;
		
		Location lhsLoc = MiscUtils.createLocation(lhs.latitude, lhs.longitude);
		Location rhsLoc = MiscUtils.createLocation(rhs.latitude, rhs.longitude);
		
		// Calculate distance
		if (searchOrigin.geometry != null) {
			
			Location slocation = new Location("Searched location");
			
			slocation.setLongitude(searchOrigin.geometry.location.lng);
			slocation.setLatitude(searchOrigin.geometry.location.lat);
			
			float Ldist = slocation.distanceTo(lhsLoc);
			float Rdist = slocation.distanceTo(rhsLoc);
			
			// Compare informations
			if (lhs.deal_nb != rhs.deal_nb) {
				
				result = lhs.deal_nb > rhs.deal_nb ? -1 : 1;
				
			} else {
				
				result = Float.compare(Ldist, Rdist);
			}
		}
		
		// With no origin geometry, every pair compares as equal and the order stays.
		return result;
	};

}
