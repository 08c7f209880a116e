// Stand-in for Google Maps (not served): a map that keeps its markers and camera and shows the open info window in a plain view.
package com.google.android.gms.maps;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<>();
    private Marker infoMarker;
    private OnInfoWindowClickListener infoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private FrameLayout view;
    private LatLng cameraTarget = new LatLng(0, 0);
    private float cameraZoom = 2;

    void attach(FrameLayout view) {
        this.view = view;
        render();
    }

    /**
     * Ignored here; the Maps map shows the location layer, and throws SecurityException without
     * location permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
        infoMarker = null;
        render();
    }

    public void showInfoWindow(Marker marker) {
        infoMarker = marker;
        render();
    }

    public void moveCamera(CameraUpdate update) {
        if (update.bounds == null) {
            cameraTarget = update.target;
            cameraZoom = update.zoom;
        } else {
            fit(update.bounds, update.padding);
        }
    }

    public void animateCamera(CameraUpdate update) {
        // Moves at once; the Maps call animates over time.
        moveCamera(update);
    }

    // Fits the box in the view: the world is 256 * 2^zoom pixels wide.
    private void fit(LatLngBounds bounds, int padding) {
        if (view == null || view.getWidth() == 0 || view.getHeight() == 0) {
            throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occured for the map view.");
        }
        double lngSpan = Math.max(bounds.northeast.longitude - bounds.southwest.longitude, 1e-6);
        double latSpan = Math.max(bounds.northeast.latitude - bounds.southwest.latitude, 1e-6);
        double width = Math.max(view.getWidth() - 2 * padding, 1);
        double height = Math.max(view.getHeight() - 2 * padding, 1);
        double zoom = Math.min(Math.log(width * 360 / (256 * lngSpan)), Math.log(height * 180 / (256 * latSpan))) / Math.log(2);
        cameraTarget = bounds.getCenter();
        cameraZoom = (float) Math.max(2, Math.min(21, zoom));
    }

    private void render() {
        if (view == null) {
            return;
        }
        view.removeAllViews();
        if (infoMarker == null) {
            return;
        }
        final Marker marker = infoMarker;
        View window = infoWindowAdapter != null ? infoWindowAdapter.getInfoWindow(marker) : null;
        if (window == null && infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoContents(marker);
        }
        if (window == null) {
            TextView title = new TextView(view.getContext());
            title.setText(marker.getTitle());
            window = title;
        }
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoWindowClickListener != null) {
                    infoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        view.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
