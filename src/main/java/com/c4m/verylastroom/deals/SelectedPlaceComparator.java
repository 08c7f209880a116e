/*
 * Orders the candidate cities for searchNearestCity, ranking them by deal count and then by
 * distance from the fragment's selected place.
 */
package com.c4m.verylastroom.deals;

import android.location.Location;

import com.c4m.sdk.parsers.datamodels.City;
import com.c4m.sdk.utils.MiscUtils;

import java.util.Comparator;

final class SelectedPlaceComparator implements Comparator {
    final SearchFragment fragment;

    SelectedPlaceComparator(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final int compare(Object lObject, Object rObject) {
        City lhs = (City) lObject;
        City rhs = (City) rObject;

        Location lhsLoc = MiscUtils.createLocation(lhs.latitude, lhs.longitude);
        Location rhsLoc = MiscUtils.createLocation(rhs.latitude, rhs.longitude);

        // Example: cities with 5 and 3 deals put the 5-deal city first whatever the distance; two
        // cities with 3 deals each, at 800 m and 1200 m, put the 800 m one first.
        if (this.fragment.selectedPlace.geometry != null) {
            Location  dest = new Location("Searched location");
            dest.setLongitude(this.fragment.selectedPlace.geometry.location.lng);
            dest.setLatitude(this.fragment.selectedPlace.geometry.location.lat);

            float dlhs = dest.distanceTo(lhsLoc);
            float drhs = dest.distanceTo(rhsLoc);

            // More deals first, then the nearer city first.
            return lhs.deal_nb != rhs.deal_nb ? (lhs.deal_nb > rhs.deal_nb ? -1 : 1) : Float.compare(dlhs, drhs);
        } else {
            // Without geometry there is no point to measure from, so the order stays.
            return 0;
        }
    }
}
