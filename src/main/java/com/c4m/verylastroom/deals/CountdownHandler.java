/*
 * Runs each timer tick on the thread whose looper the handler is bound to, showing the time left
 * until host.countdownEndMillis as HH:MM:SS in the host's countdown view. Ticks are skipped while
 * that view is null. Once the time is up, it stops the countdown and reloads the host's deals.
 */
package com.c4m.verylastroom.deals;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Countdown Handler
 * 
 */
class CountdownHandler extends Handler {
	final DealsHostFragment host;

	CountdownHandler (DealsHostFragment anInstance) {
		host = anInstance;
	}

	@Override
    public final void handleMessage(Message msg) {
		if (host.remainingTimeView != null) {
            long millis = host.countdownEndMillis - System.currentTimeMillis();
    
            // For millis 3,725,000 the hours are 1, the minutes 62 - 60 = 2 and the seconds 3725 -
            // 3720 = 5, shown as 01:02:05.
            long hours = TimeUnit.MILLISECONDS.toHours(millis);
            long minutes = TimeUnit.MILLISECONDS.toMinutes(millis)
                - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS
                    .toHours(millis));
            long seconds = TimeUnit.MILLISECONDS.toSeconds(millis)
                - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
                    .toMinutes(millis));

			host.remainingTimeView.setText(
					String.format(
							Locale.FRANCE,
							"%02d:%02d:%02d",
							hours, minutes, seconds));

            // At zero the timer and queued ticks stop, the action bar is refreshed to show the
            // deals view, and the city's deals are fetched.
            if (millis <= 0) {
                // Drops ticks already queued so the reload below runs once.
                host.countdownHandler.removeMessages(0);
                if (host.countdownTimer != null) host.countdownTimer.cancel();
                host.closedDealView.setVisibility(View.GONE);
                host.updateActionBar();
                host.reload(host.getArguments());
            }
		}
	}

}
