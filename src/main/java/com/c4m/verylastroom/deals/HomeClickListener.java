/*
 * Click listener for the best-deals search bar. It switches the host activity, which must be a
 * HomeActivity, to tab 0.
 */
package com.c4m.verylastroom.deals;

import android.view.View;

import com.c4m.verylastroom.activities.HomeActivity;

final class HomeClickListener implements View.OnClickListener {
    private final BestDealsFragment fragment;

    HomeClickListener( BestDealsFragment bestDealsFragment ) {
        fragment = bestDealsFragment;
    }

    @Override
    public final void onClick( View view )
    { ( ( HomeActivity ) fragment.getActivity() ).selectTab( 0 ); }
}
