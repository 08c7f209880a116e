/*
 * Handles the connect button of the no-coupons layout by asking the hosting HomeActivity to open
 * section 4; the cast throws if the host is any other activity.
 */
package com.c4m.verylastroom.deals;

import android.view.View;

import com.c4m.verylastroom.activities.HomeActivity;

final class ConnectButtonListener implements View.OnClickListener {
        final ReservationFragment fragment;

        ConnectButtonListener(ReservationFragment input) {
            this.fragment = input;
        }

        public final void onClick(View view) {
            ((HomeActivity)this.fragment.getActivity()).openSection(4);
        }
    }
