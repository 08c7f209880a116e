/*
 * Runs the fragment's timer work on the handler's own thread. Message 1 moves the picture gallery
 * on one page; message 2 updates the countdown, the book button and the prices. Other codes are
 * ignored.
 */
package com.c4m.verylastroom.deals;

import android.os.Handler;
import android.os.Message;

import com.c4m.verylastroom.R;

import java.text.ParseException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

final class DealDetailsHandler extends Handler
{

	final DealDetailsFragment fragment;

	DealDetailsHandler(final DealDetailsFragment fragmentController)
	{
		super();
		this.fragment = fragmentController;
	}

	@Override
	public final void handleMessage(final Message inputMessage)
	{
		switch (inputMessage.what)
		{
			// Advance the picture gallery
			case 1:
				if (fragment.hotelGallery != null)
				{
					// Wraps after the last picture: with 5 pictures, page 4 gives 5, which resets
					// to 0.
					int page = fragment.hotelGallery.getCurrentItem() + 1;
					// Wraps to the first page after the last picture.
					if (page >= fragment.hotelGallery.getAdapter().getCount())
					{
						page = 0;
					}
					fragment.hotelGallery.setCurrentItem(page);
				}
				break;
			// Refresh the countdown and the prices
			case 2:

				if (fragment.timeLeftText != null && fragment.deal != null)
				{
					try
					{
						long timeLeft = fragment.dateFormat.parse(fragment.deal.end_at).getTime() - System.currentTimeMillis();
						// Expired when the end time is reached or status isn't running; the
						// countdown timer is then cancelled.
						if (timeLeft <= 0 || !fragment.deal.status.equals("running"))
						{
							fragment.countdownTimer.cancel();
							fragment.timeLeftText.setText("");
							fragment.bookNowButton.setText(R.string.expired);
							fragment.bookNowButton.setEnabled(false);
						}
						else
						{
							// Hours are total hours, minutes and seconds the remainder: 3,725,000
							// ms gives 01:02:05, and 90,000,000 ms gives 25:00:00, as hours aren't
							// capped at 24.
							String timeLeftFormatted = String.format(Locale.FRANCE, "%02d:%02d:%02d",
									TimeUnit.MILLISECONDS.toHours(timeLeft),
									TimeUnit.MILLISECONDS.toMinutes(timeLeft) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS
											.toHours(timeLeft)),
									TimeUnit.MILLISECONDS.toSeconds(timeLeft) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
											.toMinutes(timeLeft)));
							fragment.timeLeftText.setText(timeLeftFormatted);
							// Re-enabled on each live tick.
							fragment.bookNowButton.setEnabled(true);
						}
					}
					catch (ParseException pException)
					{
						pException.printStackTrace();
					}
				}
				// Prices refresh each tick, expired or not, while the view and deal exist.
				if (fragment.getView() != null && fragment.deal != null)
				{
					fragment.updatePrices(fragment.deal, fragment.getView());
				}
				break;
			default:
				break;
		}
	}
}
