/*
 * Starts the app: on the first run it forwards its extras to the tutorial and finishes, otherwise
 * it builds the drawer and shows a section. Sections are chosen by index through selectItem, which
 * clears the back stack, shows the section's fragment and marks the drawer row; deep-link intents
 * are passed to the current screen as arguments. A launch location from the extras seeds
 * lastLocation, and location updates are requested through LocationFinder.
 */
package com.c4m.verylastroom.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.c4m.sdk.callbacks.IntFilter;
import com.c4m.sdk.callbacks.ResultCallback;
import com.c4m.sdk.parsers.datamodels.City;
import com.c4m.sdk.utils.AppFlags;
import com.c4m.sdk.utils.LocationFinder;
import com.c4m.sdk.utils.MiscUtils;
import com.c4m.sdk.webservices.WebTask;
import com.c4m.verylastroom.R;
import com.c4m.verylastroom.deals.AccountFragment;
import com.c4m.verylastroom.deals.BaseFragment;
import com.c4m.verylastroom.deals.BestDealsFragment;
import com.c4m.verylastroom.deals.CreditsFragment;
import com.c4m.verylastroom.deals.ReservationFragment;
import com.c4m.verylastroom.deals.SearchFragment;

/**
 * The launcher. On the first run it hands over to the tutorial; otherwise it shows the sections of
 * the drawer (0 best deals, 1 search, 2 reservation, 3 credits, 4 account), best deals first.
 */
public class HomeActivity extends BaseActivity implements ResultCallback {

    public View searchInput;
    public Location lastLocation;

    /**
     * Row positions match the section indexes, since the rows come from the home_sections array.
     */
    ListView drawerList;
    HomeState state;
    private final Handler messageHandler = new HomeMessageHandler(this);
    private final NavigationController navigationController = new NavigationController(this);
    private City city;
    /**
     * Stays -1 until selectItem runs, so after a restore from saved state no drawer row is
     * checked.
     */
    private int currentSection = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing preference counts as a first run; returning right after finish leaves the
        // drawer, state and list uninitialised.
        if (prefs.getBoolean(AppFlags.PREF_FIRST_RUN, true)) {
            Intent tutorial = new Intent(this, TutorialActivity.class);
            if (getIntent().getExtras() != null) {
                // Forwards the launch extras, such as a location, to the tutorial.
                tutorial.putExtras(getIntent().getExtras());
            }
            startActivity(tutorial);
            finish();
            return;
        }

        setContentView(R.layout.activity_home);
        setupActionBar();
        state = new HomeState(this);
        // the screens' search fields are in this window: the drawer hides their keyboard through it
        searchInput = findViewById(R.id.content_frame);

        // Needs the drawer layout and toolbar found by setupActionBar, so this must come after it.
        drawerToggle = new HomeDrawerToggle(this, this, drawerLayout, toolbar);
        // Used while the drawer icon is off: the back arrow then calls onBackPressed.
        drawerToggle.setToolbarNavigationClickListener(new BackNavigationListener(this));
        drawerLayout.setDrawerListener(drawerToggle);

        drawerList = (ListView) findViewById(R.id.drawer_list);
        drawerList.setAdapter(new ArrayAdapter<String>(this, R.layout.drawer_item, R.id.drawer_item_title,
                getResources().getStringArray(R.array.home_sections)));
        drawerList.setOnItemClickListener(new HomeItemClickListener(this));

        Bundle extras = getIntent().getExtras();
        // Both coordinates must be present; one alone is ignored.
        if (extras != null && extras.containsKey("latitude") && extras.containsKey("longitude")) {
            lastLocation = MiscUtils.createLocation(extras.getDouble("latitude"), extras.getDouble("longitude"));
        }
        new LocationFinder().startUpdates(this, new HomeLocationListener(this));

        // On recreation the fragment manager restores the shown screen, so no section is created
        // again.
        if (savedInstanceState == null) {
            selectItem(0);
        }
        // Also runs on launch, so a deep link that started the activity reaches the first screen.
        handleUri(getIntent());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Syncs once the drawer's restored open or closed state is known.
        super.onPostCreate(savedInstanceState);
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // refreshes the signed-in customer
        messageHandler.sendEmptyMessage(0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the new one.
        setIntent(intent);
        handleUri(intent);
    }

    /**
     * A deep link goes to the screen showing, as a "uri" argument.
     */
    private void handleUri(Intent intent) {
        if (intent.getData() != null) {
            Bundle args = new Bundle();
            args.putString("uri", intent.getData().toString());
            Fragment current = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            // Screens not derived from BaseFragment ignore deep links.
            if (current instanceof BaseFragment) {
                ((BaseFragment) current).onNewArguments(args);
            }
        }
    }

    // //////////////////////////////////////////////////////////////////////
    // Sections
    // //////////////////////////////////////////////////////////////////////

    private Fragment createSection(int index) {
        // Indexes outside 1 to 4, including 0 and negatives, give the best deals.
        switch (index) {
            case 1:
                return new SearchFragment();
            case 2:
                return new ReservationFragment();
            case 3:
                return new CreditsFragment();
            case 4:
                return new AccountFragment();
            default:
                return new BestDealsFragment();
        }
    }

    /**
     * Opens a drawer section as the only screen: the back stack is cleared first.
     */
    public void selectItem(int index) {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, including those of deeper
        // screens.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        currentSection = index;
        showFragment(createSection(index), false);
        if (drawerLayout != null) {
            drawerLayout.closeDrawers();
        }
        refreshDrawerState();
    }

    /**
     * Tab 0 is the search, tab 1 the bookings.
     */
    public void selectTab(int tab) {
        // Any tab other than 0 opens the reservation section.
        selectItem(tab == 0 ? 1 : 2);
    }

    public void openSection(int index) {
        selectItem(index);
    }

    public void refreshDrawerState() {
        if (drawerList != null && currentSection >= 0) {
            drawerList.setItemChecked(currentSection, true);
        }
    }

    public void onBookingsUpdated() {
        refreshDrawerState();
    }

    public void setCity(City city) {
        this.city = city;
    }

    public void addActionFilter(IntFilter filter) {
        setFilter(filter);
    }

    public NavigationController getNavigationController() {
        return navigationController;
    }

    @Override
    public void onResult(int resultCode, WebTask task) {
        // The result code and task are ignored; only the drawer marking is refreshed.
        refreshDrawerState();
    }
}
