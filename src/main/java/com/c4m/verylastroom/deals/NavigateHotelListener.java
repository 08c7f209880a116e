/*
 * Starts a route to the hotel: each click creates a new LocationFinder that reports to the
 * fragment's locationListener, a HotelLocationListener, and shows a long toast while the position
 * is awaited.
 */
package com.c4m.verylastroom.deals;

import android.view.View;
import android.widget.Toast;

import com.c4m.sdk.utils.LocationFinder;

final class NavigateHotelListener implements View.OnClickListener {
        final ReservationFragment fragment;

        NavigateHotelListener(ReservationFragment input) {
            this.fragment = input;
        }

        public final void onClick(View view) {
            LocationFinder locationFinder = new LocationFinder();
            locationFinder.startUpdates(this.fragment.getActivity().getApplicationContext(), this.fragment.locationListener);
            Toast.makeText(this.fragment.getActivity().getApplicationContext(), "Préparation de l\'itinéraire...", Toast.LENGTH_LONG).show();
        }
    }
