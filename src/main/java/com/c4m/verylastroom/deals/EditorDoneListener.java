/*
 * Starts the booking payment on the owning BookingFragment when the keyboard's Done action fires
 * on a field; every other editor action is ignored.
 */
package com.c4m.verylastroom.deals;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class EditorDoneListener implements TextView.OnEditorActionListener {
        final BookingFragment owner;

        EditorDoneListener(BookingFragment input) {
            this.owner = input;
        }

        public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
            // Returning false still lets the default handling of the action run.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Called once for each Done press.
                this.owner.sendBookingPayment();
            }

            return false;
        }
    }
