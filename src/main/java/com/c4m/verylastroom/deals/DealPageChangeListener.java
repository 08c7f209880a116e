/*
 * Page 1 is the map page, so selecting it turns the filter menu's second flag on and starts the
 * DealMapFragment loader. Each scroll frame invalidates the host view.
 */
package com.c4m.verylastroom.deals;

import android.support.v4.view.ViewPager;

import com.c4m.verylastroom.activities.HomeActivity;

final class DealPageChangeListener implements ViewPager.OnPageChangeListener {
    final DealDetailsHostFragment fragment;

    DealPageChangeListener(DealDetailsHostFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onPageSelected(int position) {
        ((HomeActivity) fragment.getActivity()).showFilterMenu(true, position == 1);
        if (position == 1) {
            ((DealMapFragment) fragment.pagerAdapter.getFragment(1)).startLoader();
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        fragment.getView().postInvalidate();
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

}
