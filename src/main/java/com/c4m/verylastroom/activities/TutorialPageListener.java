/*
 * Page-change listener for the tutorial pager. All three of its callbacks have empty bodies, so
 * selecting, scrolling or settling a page triggers nothing here.
 */
package com.c4m.verylastroom.activities;

import android.support.v4.view.ViewPager;

final class TutorialPageListener implements ViewPager.OnPageChangeListener {
    final TutorialActivity activity;

    TutorialPageListener(TutorialActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageSelected(int position) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }
}
