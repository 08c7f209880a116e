/*
 * Builds the two pages of a deal from public fields that the caller must set before the pager
 * first asks for pages, since each page reads them once when created. instantiateItem records the
 * page at its position so the caller can reach it through getFragment.
 */
package com.c4m.verylastroom.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.c4m.verylastroom.deals.DealDetailsFragment;
import com.c4m.verylastroom.deals.DealMapFragment;

/**
 * The pages of one deal: its details (0) and its own map (1).
 */
public final class DealPagerAdapter extends FragmentPagerAdapter {

    public int cityId;
    public int dealId;
    public int nightsCount = 1;
    public int dealPosition = -1;
    /**
     * Index 0 holds the details, index 1 the map; an entry stays null until that page has been
     * instantiated.
     */
    private final Fragment[] pages = new Fragment[2];

    public DealPagerAdapter(FragmentManager manager) {
        super(manager);
    }

    public Fragment getFragment(int position) {
        return pages[position];
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        args.putInt("ARG_DEAL_ID", dealId);
        args.putInt("ARG_NB_NIGHTS", nightsCount);
        if (position == 0) {
            args.putInt("ARG_CITY_ID", cityId);
            // Only the details page gets the city id and the deal's position, whose default is -1.
            args.putInt("ARG_DEAL_POSITION", dealPosition);
            DealDetailsFragment details = new DealDetailsFragment();
            details.setArguments(args);
            return details;
        }
        // Without a city the map shows this deal alone.
        DealMapFragment map = new DealMapFragment();
        map.nightCount = nightsCount;
        map.setArguments(args);
        return map;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment page = (Fragment) super.instantiateItem(container, position);
        // Runs both for new fragments and for ones the manager already holds, so the array tracks
        // the current instance.
        pages[position] = page;
        return page;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
