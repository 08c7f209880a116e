/*
 * Lists cities with their distance from a fixed origin, two lines per row.
 */
package com.c4m.verylastroom.adapters;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.c4m.sdk.parsers.datamodels.City;
import com.c4m.sdk.utils.MiscUtils;
import com.c4m.verylastroom.R;

import java.util.List;

/**
 * Cities near the searched place: the name and the distance from it.
 */
public final class NearbyCityAdapter extends ArrayAdapter<City> {

    /**
     * Must be non-null; every row measures from it.
     */
    private final Location origin;

    public NearbyCityAdapter(Context context, List<City> cities, Location origin) {
        super(context, android.R.layout.simple_list_item_2, cities);
        this.origin = origin;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when the list offers one.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        City city = getItem(position);
        // distanceTo gives metres, so 2500 m becomes 2.5 before formatting with xxx_km.
        float km = origin.distanceTo(MiscUtils.createLocation(city.latitude, city.longitude)) / 1000f;
        ((TextView) view.findViewById(android.R.id.text1)).setText(city.name);
        ((TextView) view.findViewById(android.R.id.text2)).setText(getContext().getString(R.string.xxx_km, km));
        return view;
    }
}
