/*
 * Forwards each tap on a list row to the home activity by passing only the row position to
 * selectItem; the clicked view and the row id are ignored.
 */
package com.c4m.verylastroom.activities;

import android.view.View;
import android.widget.AdapterView;

final class HomeItemClickListener implements AdapterView.OnItemClickListener {
    final HomeActivity activity;

    HomeItemClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        this.activity.selectItem(position);
    }
}
