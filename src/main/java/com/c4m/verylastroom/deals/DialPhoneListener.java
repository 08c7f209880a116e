/*
 * Opens the dialer for a hotel phone number from ReservationFragment without placing the call.
 * Only the first literal (0) is removed, so +33 (0)1 23 45 is dialled as +33 1 23 45.
 */
package com.c4m.verylastroom.deals;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class DialPhoneListener implements View.OnClickListener {
        final ReservationFragment fragment;
        final String phoneNumber;

        DialPhoneListener(ReservationFragment input, String phoneNumber) {
            this.fragment = input;
            this.phoneNumber = phoneNumber;
        }

        public final void onClick(View view) {
            String dialPhone = this.phoneNumber.replaceFirst("\\(0\\)", "");
            Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + dialPhone));
            this.fragment.startActivity(intent);
        }
    }
