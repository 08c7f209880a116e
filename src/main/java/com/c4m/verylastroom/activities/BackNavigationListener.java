package com.c4m.verylastroom.activities;

import android.view.View;

/**
 * The toolbar's back arrow, shown when the drawer button is off.
 */
final class BackNavigationListener implements View.OnClickListener {
    final BaseActivity activity;

    BackNavigationListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The arrow behaves exactly like the device back key.
        activity.onBackPressed();
    }
}
