/*
 * Records each location fix on the tutorial activity as its last known location, replacing any
 * earlier one, and does nothing else.
 */
package com.c4m.verylastroom.activities;

import android.location.Location;

import com.c4m.sdk.utils.LocationCallback;

final class TutorialLocationListener extends LocationCallback {
    final TutorialActivity activity;

    TutorialLocationListener(TutorialActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onLocationFound(Location location) {
        this.activity.lastLocation = location;
    }
}
