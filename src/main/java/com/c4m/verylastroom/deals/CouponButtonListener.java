/*
 * Sends a click on the coupon button to section 2 of the hosting HomeActivity; the cast fails if
 * the fragment sits in any other activity.
 */
package com.c4m.verylastroom.deals;

import android.view.View;

import com.c4m.verylastroom.activities.HomeActivity;

final class CouponButtonListener implements View.OnClickListener {
        final CouponFragment fragment;

        CouponButtonListener(CouponFragment input) {
            this.fragment = input;
        }

        public final void onClick(View view) {
            ((HomeActivity)this.fragment.getActivity()).openSection(2);
        }
    }
