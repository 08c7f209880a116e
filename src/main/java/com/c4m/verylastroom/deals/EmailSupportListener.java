package com.c4m.verylastroom.deals;

import android.content.DialogInterface;
import android.content.Intent;

import com.c4m.verylastroom.R;
import com.c4m.verylastroom.activities.HomeActivity;

final class EmailSupportListener implements DialogInterface.OnClickListener {
        final BookingFragment owner;

        EmailSupportListener(BookingFragment input) {
            this.owner = input;
        }

        public final void onClick(DialogInterface dialogInterface, int i) {
            // The loading overlay is shown on the UI thread, then the 3-D Secure view fades out. No
            // poll is left to stop: none is scheduled once the time-out dialog shows.
            this.owner.getActivity().runOnUiThread(new ShowViewRunnable(this));
            this.owner.getActivity().runOnUiThread(new FadeOutRunnable(this.owner));
            Intent emailIntent = new Intent("android.intent.action.SEND");
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra("android.intent.extra.EMAIL", new String[]{"help@support.example"});
            emailIntent.putExtra("android.intent.extra.SUBJECT",
                    this.owner.getString(R.string.three_d_secure_time_out_email_subject, Long.valueOf(this.owner.bookingId)));
            emailIntent.putExtra("android.intent.extra.TEXT", this.owner.getString(R.string.three_d_secure_time_out_email_message));
            ((HomeActivity)this.owner.getActivity()).getSupportFragmentManager().popBackStack();
            this.owner.getActivity().startActivity(emailIntent);
        }
    }
