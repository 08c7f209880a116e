/*
 * Timer task that asks BookingFragment to fetch the booking again each time it runs.
 */
package com.c4m.verylastroom.deals;

import java.util.TimerTask;

final class PollTimerTask extends TimerTask {
    private final BookingFragment fragment;

    PollTimerTask( BookingFragment bookingFragment )
    { fragment = bookingFragment; }

    @Override
    public final void run()
    { fragment.requestBooking(); }
}
