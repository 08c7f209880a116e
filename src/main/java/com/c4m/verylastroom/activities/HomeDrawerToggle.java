/*
 * Connects the home navigation drawer to the toolbar and reports drawer movements to the home
 * activity, which owns the search input and the drawer state. The activity passed second goes only
 * to the base toggle.
 */
package com.c4m.verylastroom.activities;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.c4m.verylastroom.R;

final class HomeDrawerToggle extends ActionBarDrawerToggle {
    final HomeActivity activity;

    HomeDrawerToggle(HomeActivity activity, Activity activity2, DrawerLayout drawerLayout, Toolbar toolbar) {
        super(activity2, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        this.activity = activity;
    }

    @Override
    public final void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        // The keyboard is hidden and the state refreshed only when the search input exists and has
        // a window token. A null token means the input is not attached to a window, so there is
        // nothing to hide from.
        if (this.activity.searchInput != null && this.activity.searchInput.getWindowToken() != null) {
            ((InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.activity.searchInput.getWindowToken(), 0);
            this.activity.refreshDrawerState();
        }
    }

    @Override
    public final void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        this.activity.refreshDrawerState();
    }
}
