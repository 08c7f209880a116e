package com.c4m.verylastroom.activities;

import android.support.v4.view.ViewPager;

/**
 * All page-change callbacks are intentionally empty.
 */
final class TutorialPageListener implements ViewPager.OnPageChangeListener {
    final TutorialActivity activity;

    TutorialPageListener(TutorialActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageSelected(int i) {
    }

    @Override
    public final void onPageScrolled(int i, float f, int i2) {
    }

    @Override
    public final void onPageScrollStateChanged(int i) {
    }
}
