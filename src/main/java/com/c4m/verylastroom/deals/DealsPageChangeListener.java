/*
 * Reacts to the host's pager. Selecting page 1 shows map actions, asks the host for its next deals
 * page and starts the map fragment's loader; scroll callbacks do nothing.
 */
package com.c4m.verylastroom.deals;

import android.support.v4.view.ViewPager;

import com.c4m.verylastroom.activities.HomeActivity;

/**
 * Implementation for ViewPager.OnPageChangeListener
 * 
 */
class DealsPageChangeListener implements ViewPager.OnPageChangeListener {
	final DealsHostFragment host;
	
	DealsPageChangeListener (DealsHostFragment anInstance) {
		host = anInstance;
	}

    @Override
    public final void onPageScrolled (int position, float positionOffset, int positionOffsetPixels) {
    }
    
    @Override
    public final void onPageSelected (int pos) {
    	
		((HomeActivity) host.getActivity()).updateActions(true, (pos == 1));

        // Map page
        if (pos == 1) {
        	// This queues a page only while pages remain and none is pending.
        	host.onComplete();

            DealMapFragment mapFragment = (DealMapFragment) host.pagerAdapter.getFragment(1);
            mapFragment.startLoader();
    	}
    }
    
    @Override
    public final void onPageScrollStateChanged (int state) {
    }

}
