/*
 * Turns a found device location into directions to the hotel of the current deal of
 * ReservationFragment, by firing a VIEW intent whose URL has the hotel coordinates as destination
 * and the found position as start.
 */
package com.c4m.verylastroom.deals;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;

import com.c4m.sdk.utils.LocationCallback;

final class HotelLocationListener extends LocationCallback {
        final ReservationFragment fragment;

        HotelLocationListener(ReservationFragment input) {
            this.fragment = input;
        }

        public final void onLocationFound(Location location) {
            // No deal is set until showBooking has shown a confirmed booking; before that a found
            // location is dropped.
            if (this.fragment.deal != null) {
                String uri = "http://maps.google.com/maps?f=d&daddr=" + this.fragment.deal.hotel.address.latitude + "," +
                        this.fragment.deal.hotel.address.longitude + "&saddr=" + location.getLatitude() + "," + location.getLongitude();
                Intent hotelIntent = new Intent("android.intent.action.VIEW", Uri.parse(uri));
                this.fragment.startActivity(hotelIntent);
            }
        }
    }
