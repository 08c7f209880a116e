/*
 * Shows the booking-confirmed screen, whose one wired control is the coupon button, and manages
 * the action bar around it: onResume sets the confirmed title, turns back navigation off and
 * clears the icon, and onDestroyView blanks the title again on the way out.
 */
package com.c4m.verylastroom.deals;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.c4m.verylastroom.R;
import com.c4m.verylastroom.activities.BaseActivity;

public final class CouponFragment extends BaseFragment {
    private Button couponButton;

    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds the returned view to the
        // container.
        View couponView = inflater.inflate(R.layout.fragment_confirmation, container, false);
        this.setHasOptionsMenu(false);
        this.couponButton = (Button)couponView.findViewById(R.id.btn_coupon);
        this.couponButton.setOnClickListener(new CouponButtonListener(this));
        return couponView;
    }

    @Override
    public final void onDestroyView() {
        // The activity may already be gone when the view is torn down, so the title reset is
        // skipped then.
        if (this.getActivity() != null) {
            ((ActionBarActivity)this.getActivity()).getSupportActionBar().setTitle("");
        }
        super.onDestroyView();
    }

    @Override
    public final void onResume() {
        ActionBar actionbar = ((ActionBarActivity)this.getActivity()).getSupportActionBar();
        // Without a support action bar the title, back state and icon are all left as they were.
        if (actionbar != null) {
            actionbar.setTitle(R.string.booking_confirmed);
            ((BaseActivity)this.getActivity()).setBackEnabled(false);
            ((BaseActivity)this.getActivity()).updateActionBar();
            actionbar.setIcon(android.R.color.transparent);
        }
        super.onResume();
    }
}
