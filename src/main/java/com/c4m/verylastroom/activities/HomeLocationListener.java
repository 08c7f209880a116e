/*
 * Receives location fixes for the home screen. Each fix is stored on the activity as the last
 * known location. It is also passed to the search fragment, but only when that fragment is found
 * under its canonical class name and is visible.
 */
package com.c4m.verylastroom.activities;

import android.location.Location;

import com.c4m.sdk.utils.LocationCallback;
import com.c4m.verylastroom.deals.SearchFragment;

final class HomeLocationListener extends LocationCallback {
    final HomeActivity activity;

    HomeLocationListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onLocationFound(Location location) {
        this.activity.lastLocation = location;
        SearchFragment searchFragment = (SearchFragment) this.activity.getSupportFragmentManager().findFragmentByTag(SearchFragment.class.getCanonicalName());
        if (searchFragment != null && searchFragment.isVisible()) {
            searchFragment.setLastLocation(location);
        }
    }
}
