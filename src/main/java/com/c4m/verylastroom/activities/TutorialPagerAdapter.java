/*
 * Supplies the tutorial's four pages to its ViewPager: positions 0 to 2 are the three tutorial
 * fragments and position 3 is the account screen.
 */
package com.c4m.verylastroom.activities;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.c4m.verylastroom.deals.AccountFragment;
import com.c4m.verylastroom.deals.Tutorial1Fragment;
import com.c4m.verylastroom.deals.Tutorial2Fragment;
import com.c4m.verylastroom.deals.Tutorial3Fragment;

/**
 * The tutorial's pages: three tutorial screens, then the account screen.
 */
final class TutorialPagerAdapter extends FragmentPagerAdapter {

    TutorialPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public final Fragment getItem(int position) {
        // Called only when no fragment exists for the position yet, so each call creates a fresh
        // instance.
        switch (position) {
            case 0:
                return new Tutorial1Fragment();
            case 1:
                return new Tutorial2Fragment();
            case 2:
                return new Tutorial3Fragment();
            // Reached only for position 3, given the count of 4.
            default:
                return new AccountFragment();
        }
    }

    @Override
    public final int getCount() {
        return 4;
    }
}
