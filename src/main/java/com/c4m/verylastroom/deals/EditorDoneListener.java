package com.c4m.verylastroom.deals;

import android.view.KeyEvent;
import android.widget.TextView;

final class EditorDoneListener implements TextView.OnEditorActionListener {
        final BookingFragment owner;

        EditorDoneListener(BookingFragment input) {
            this.owner = input;
        }

        public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
            // 6 is EditorInfo.IME_ACTION_DONE. Returning false still lets the default handling of
            // the action run.
            if (actionId == 6) {
                this.owner.sendBookingPayment();
            }

            return false;
        }
    }
