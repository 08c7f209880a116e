/*
 * Spinner adapter whose first entry serves as a hint. Position 0 cannot be picked and is drawn in
 * gray. The other entries are white in the drop-down list and black in the closed spinner, with
 * all colors taken from the fragment's resources.
 */
package com.c4m.verylastroom.deals;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.c4m.verylastroom.R;

final class HintSpinnerAdapter extends ArrayAdapter< String > {
    private final BookingFragment fragment;

    HintSpinnerAdapter( BookingFragment bookingFragment,
                        Context context, String[] strings ) {
        super( context, android.R.layout.simple_dropdown_item_1line, strings );
        fragment = bookingFragment;
    }

    /**
     * Only position 0 is disabled, so the hint cannot be chosen from the drop-down.
     */
    @Override
    public final boolean isEnabled( int position ) { return position != 0; }

    @Override
    public final View getDropDownView( int position, View convertView, ViewGroup parent ) {
        // Both the drop-down view and the closed view come from the one-line layout passed to the
        // constructor, whose root is a TextView, so the cast holds.
        final View view = super.getDropDownView( position, convertView, parent );
        final TextView tv = ( TextView ) view;
        if( position == 0 ) {
            // Set the hint text color gray
            tv.setTextColor( fragment.getResources().getColorStateList( R.color.font_gray ) );
        }
        else { tv.setTextColor( fragment.getResources().getColorStateList( R.color.white ) ); }
        return view;
    }

    @Override
    public final View getView( int position, View convertView, ViewGroup parent ) {
        View view = super.getView( position, convertView, parent );
        final TextView tv = ( TextView ) view;
        if( position == 0 ) {
            // Set the hint text color gray
            tv.setTextColor( fragment.getResources().getColorStateList( R.color.font_gray ) );
        }
        else { tv.setTextColor( fragment.getResources().getColorStateList( R.color.black ) ); }
        return view;
    }
}
