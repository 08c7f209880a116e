/*
 * Provides the shared shell for the app's activities: one content frame whose screen is swapped by
 * fragment transactions, a toolbar used as the action bar, an optional drawer, a lazily built
 * loading dialog and a list of menu-item filters. Screens change the navigation flags through
 * setters, each of which reapplies all flags at once in refreshActionBar; showFilterMenu stores
 * the search action's state and invalidates the menu so onPrepareOptionsMenu applies it. A
 * subclass must set its content view, call setupActionBar and, for a drawer, assign drawerToggle
 * before the flags have any drawer effect.
 */
package com.c4m.verylastroom.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.c4m.sdk.callbacks.IntFilter;
import com.c4m.verylastroom.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the screens in R.id.content_frame, each tagged with its class's canonical name, and keeps
 * the toolbar, drawer and menu-action state the screens ask for. Menu actions go to the screens'
 * filters.
 */
public class BaseActivity extends ActionBarActivity {

    protected Toolbar toolbar;
    protected DrawerLayout drawerLayout;
    /**
     * Left null here; subclasses create it, and every drawer branch below checks for null.
     */
    protected ActionBarDrawerToggle drawerToggle;

    /**
     * Registration order is the order in which menu items are offered; no filter appears twice.
     */
    private final List<IntFilter> filters = new ArrayList<IntFilter>();
    private Dialog loadingDialog;

    /**
     * Navigation state read by refreshActionBar; drawerEnabled only matters while navigation is on
     * and a toggle exists.
     */
    private boolean navigationEnabled = true;
    private boolean drawerEnabled = true;
    private boolean backEnabled = false;
    /**
     * Set by showFilterMenu together with mapActions, read by onPrepareOptionsMenu.
     */
    private boolean actionsVisible = false;
    private boolean mapActions = false;

    /**
     * Uses the layout's toolbar as the action bar and keeps its drawer, if it has one.
     */
    protected void setupActionBar() {
        // Both lookups return null when the layout lacks the view, so this must run after
        // setContentView; without a toolbar no support action bar is installed and the action bar
        // calls below do nothing.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
    }

    // //////////////////////////////////////////////////////////////////////
    // Fragment navigation
    // //////////////////////////////////////////////////////////////////////

    public void showFragment(Fragment fragment, boolean addToBackStack) {
        // The class's canonical name doubles as fragment tag and back-stack entry name, so one
        // screen class always gets the same tag.
        String tag = fragment.getClass().getCanonicalName();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        // commit schedules the transaction; the new fragment is not in the frame until the
        // fragment manager executes it.
        transaction.commit();
    }

    /**
     * Same as showFragment; there is no separate push behaviour.
     */
    public void pushFragment(Fragment fragment, boolean addToBackStack) {
        showFragment(fragment, addToBackStack);
    }

    public void replaceFragment(Fragment fragment, boolean addToBackStack) {
        showFragment(fragment, addToBackStack);
    }

    // //////////////////////////////////////////////////////////////////////
    // Action bar, toolbar and drawer
    // //////////////////////////////////////////////////////////////////////

    public void setNavigationEnabled(boolean enabled) {
        navigationEnabled = enabled;
        refreshActionBar();
    }

    public void setDrawerEnabled(boolean enabled) {
        drawerEnabled = enabled;
        refreshActionBar();
    }

    public void setBackEnabled(boolean enabled) {
        backEnabled = enabled;
        refreshActionBar();
    }

    /**
     * Applies the navigation state: the drawer button and the drawer swipe while navigation is
     * enabled, otherwise the back arrow.
     */
    public void refreshActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // Traced: toggle present and navigation on gives the drawer icon, with the drawer unlocked
        // only when drawerEnabled is also true; navigation off gives the back arrow and a drawer
        // locked closed; no toggle, navigation on and back off turns the home button off.
        boolean drawer = drawerToggle != null && navigationEnabled;
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(drawer || backEnabled || !navigationEnabled);
        }
        if (drawerToggle != null) {
            drawerToggle.setDrawerIndicatorEnabled(drawer);
            // syncState redraws the indicator so the change shows at once.
            drawerToggle.syncState();
        }
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(drawer && drawerEnabled
                    ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    public void updateActionBar() {
        refreshActionBar();
    }

    public void refreshMenu() {
        supportInvalidateOptionsMenu();
    }

    /**
     * Back to the plain state of a top screen: navigation on, no back arrow, bar shown, no overlay.
     */
    public void resetActionBar() {
        // drawerEnabled and the menu flags are left as they are.
        navigationEnabled = true;
        backEnabled = false;
        setActionBarOverlay(false);
        setActionBarVisible(true);
        refreshActionBar();
    }

    public void resetToolbar() {
        resetActionBar();
    }

    public void restoreActionBar() {
        resetActionBar();
    }

    public void setActionBarVisible(boolean visible) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (visible) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
        }
    }

    /**
     * With overlay the screen is laid out under the toolbar, otherwise below it.
     */
    public void setActionBarOverlay(boolean overlay) {
        View content = findViewById(R.id.content_frame);
        if (toolbar != null && content != null && content.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) content.getLayoutParams();
            // A subject of 0 clears the BELOW rule, so the content starts at the top behind the
            // toolbar; content_frame is adjusted only when it sits in a RelativeLayout, otherwise
            // nothing changes.
            params.addRule(RelativeLayout.BELOW, overlay ? 0 : R.id.toolbar);
            content.setLayoutParams(params);
        }
    }

    // //////////////////////////////////////////////////////////////////////
    // Menu actions and their filters
    // //////////////////////////////////////////////////////////////////////

    public void setFilter(IntFilter filter) {
        // Adding the same filter again is ignored.
        if (!filters.contains(filter)) {
            filters.add(filter);
        }
    }

    public void removeFilter(IntFilter filter) {
        filters.remove(filter);
    }

    public void removeActionFilter(IntFilter filter) {
        removeFilter(filter);
    }

    /**
     * Shows or hides the search action; in map mode it reads "List".
     */
    public void showFilterMenu(boolean visible, boolean mapMode) {
        actionsVisible = visible;
        mapActions = mapMode;
        // The flags take effect on the next onPrepareOptionsMenu, which the invalidation triggers.
        refreshMenu();
    }

    public void updateActions(boolean visible, boolean mapMode) {
        showFilterMenu(visible, mapMode);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_actions, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem search = menu.findItem(R.id.action_search);
        search.setVisible(actionsVisible);
        // In map mode the same item is relabelled; its id stays action_search, so filters see the
        // same id either way.
        search.setTitle(mapActions ? R.string.action_list : R.string.action_search);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While the drawer icon shows, the toggle consumes the home button to open or close the
        // drawer.
        if (drawerToggle != null && drawerToggle.isDrawerIndicatorEnabled() && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            // With the back arrow showing, home first closes an open drawer and only otherwise
            // goes back.
            if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawers();
            } else {
                onBackPressed();
            }
            return true;
        }
        // Iterates over a copy so a filter can add or remove filters from inside accepts; the
        // first filter that accepts the item id ends the search.
        for (IntFilter filter : new ArrayList<IntFilter>(filters)) {
            if (filter.accepts(item.getItemId())) {
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    // //////////////////////////////////////////////////////////////////////
    // Loading dialog
    // //////////////////////////////////////////////////////////////////////

    public Dialog getLoadingDialog() {
        // Built on first request and reused for the activity's life; it is not cancelable, so the
        // caller must dismiss it.
        if (loadingDialog == null) {
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage(getString(R.string.loading));
            dialog.setCancelable(false);
            loadingDialog = dialog;
        }
        return loadingDialog;
    }
}
