/*
 * Supplies a ViewPager with two fixed pages for one city's deals: position 0 builds a
 * DealListFragment wired to the host, and any other position builds a DealMapFragment. getItem
 * gives each new page the current city id under "ARG_CITY_ID" and the night count. instantiateItem
 * records every page the pager creates or restores, so updateNights and refresh can reach the
 * pages already shown. Both loops cast the pages to PositionListener, so each page must implement
 * it.
 */
package com.c4m.verylastroom.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.c4m.sdk.callbacks.PositionListener;
import com.c4m.verylastroom.deals.DealListFragment;
import com.c4m.verylastroom.deals.DealMapFragment;
import com.c4m.verylastroom.deals.DealsHostFragment;

/**
 * The two pages of a city's deals: the list (0), which asks the host for more deals, and the map (1).
 */
public final class TabPagerAdapter extends FragmentPagerAdapter {

    private final DealsHostFragment host;
    /**
     * Slots filled by instantiateItem and indexed by pager position; a slot stays null until the
     * pager asks for that position.
     */
    private final Fragment[] pages = new Fragment[2];
    private int cityId;
    /**
     * Starts at one night, so pages built before any updateNights call get a count of one.
     */
    private int nights = 1;

    public TabPagerAdapter(FragmentManager manager, DealsHostFragment host) {
        super(manager);
        this.host = host;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    /**
     * Pages already shown take the night count at once: the list loads its city's deals again.
     */
    public void updateNights(int nights) {
        // Stored so that pages built later start with the new count as well.
        this.nights = nights;
        for (Fragment page : pages) {
            // Skips slots that are not yet instantiated and fragments that are not attached to an
            // activity.
            if (page != null && page.isAdded()) {
                ((PositionListener) page).onSelected(nights);
            }
        }
    }

    /**
     * Pages already shown load the deals of the current city again.
     */
    public void refresh() {
        for (Fragment page : pages) {
            if (page != null && page.isAdded()) {
                ((PositionListener) page).onRemoved(cityId);
            }
        }
    }

    public Fragment getFragment(int position) {
        // Returns null for a position the pager has not instantiated yet; a position other than 0
        // or 1 throws ArrayIndexOutOfBoundsException.
        return pages[position];
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        // Both pages get the city only through this argument, so a setCityId call reaches only
        // pages built after it.
        args.putInt("ARG_CITY_ID", cityId);
        if (position == 0) {
            DealListFragment list = new DealListFragment();
            list.nights = nights;
            list.setSelectionCallback(host);
            list.setArguments(args);
            return list;
        }
        DealMapFragment map = new DealMapFragment();
        map.nightCount = nights;
        map.setArguments(args);
        return map;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment page = (Fragment) super.instantiateItem(container, position);
        // The pager can hand back an existing fragment instead of calling getItem, so the host
        // callback is set here again, not only when the list is created.
        if (page instanceof DealListFragment) {
            ((DealListFragment) page).setSelectionCallback(host);
        }
        // Storing the instance returned here, rather than the one from getItem, keeps the array
        // pointing at the fragment the pager actually shows.
        pages[position] = page;
        return page;
    }

    @Override
    public int getCount() {
        // Fixed at two, matching the size of pages; getItem treats every position except 0 as the
        // map.
        return 2;
    }
}
