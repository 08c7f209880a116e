/*
 * Refits the owner's map camera to the owner's current marker bounds, with 150 pixels of padding,
 * each time the watched view finishes a layout pass.
 */
package com.c4m.verylastroom.deals;

import android.view.ViewTreeObserver;

import com.google.android.gms.maps.CameraUpdateFactory;

final class CameraBoundsListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final DealMapFragment owner;

	CameraBoundsListener(DealMapFragment fragment) {
		owner = fragment;
	}

	@Override
	public final void onGlobalLayout() {
		try {
			owner.map.animateCamera(CameraUpdateFactory.newLatLngBounds(owner.boundsBuilder.build(), 150));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
