package com.c4m.verylastroom.activities;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.c4m.sdk.utils.LocationFinder;
import com.c4m.verylastroom.R;

/**
 * First run: three tutorial pages, then the account screen; signing in there moves on to the home.
 */
public class TutorialActivity extends BaseActivity {

    /**
     * Stays null until a location is stored here.
     */
    public Location lastLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // The pages belong to this activity's fragment manager and are restored with it.
        pager.setAdapter(new TutorialPagerAdapter(getSupportFragmentManager()));
        pager.addOnPageChangeListener(new TutorialPageListener(this));

        // Location updates start here too.
        new LocationFinder().startUpdates(this, new TutorialLocationListener(this));
    }
}
