/*
 * Dialog button listener for BookingFragment. It sends the host HomeActivity's navigation
 * controller back to its home screen through resetToHome.
 */
package com.c4m.verylastroom.deals;

import android.content.DialogInterface;

import com.c4m.verylastroom.activities.HomeActivity;

final class HomeRedirectListener implements DialogInterface.OnClickListener {
    private final BookingFragment fragment;

    HomeRedirectListener( BookingFragment bookingFragment )
    { fragment = bookingFragment; }

    @Override
    public final void onClick( DialogInterface dialog, int which )
    { ( ( HomeActivity ) fragment.getActivity() ).getNavigationController().resetToHome(); }
}
