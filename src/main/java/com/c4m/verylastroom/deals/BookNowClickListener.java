package com.c4m.verylastroom.deals;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;

import com.c4m.sdk.parsers.datamodels.User;
import com.c4m.sdk.webservices.TaskManager;
import com.c4m.verylastroom.R;
import com.c4m.verylastroom.activities.BaseActivity;

/**
 * Opens booking for a registered user, or the quick-login screen whose result comes back with code
 * 12345.
 */
final class BookNowClickListener implements View.OnClickListener
{
	final DealDetailsFragment fragment;

	/**
	 * @param f
	 *            fragment
	 */
	BookNowClickListener(final DealDetailsFragment f)
	{
		super();
		this.fragment = f;
	}

	@Override
	public final void onClick(final View v)
	{
		// A click that arrives after the fragment has detached is ignored.
		if (fragment.getActivity() == null)
		{
			return;
		}
		// Check network connectivity in order to know if we can book it.
		if (!TaskManager.getInstance().isNetworkAvailable())
		{
			// Display a popup saying that user need to activate network
			// first.
			AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
			builder.setMessage(R.string.need_connexion).setTitle(R.string.connexion);
			builder.setPositiveButton(R.string.ok, new DismissDialogListener(this));
			AlertDialog dialog = builder.create();
			dialog.show();
		}
		else
		{
			if (User.getRegisteredUser(fragment.getActivity().getApplicationContext()) != null)
			{
				BookingFragment bookingFragment = new BookingFragment();
				Bundle b = new Bundle();
				b.putInt("ARG_DEAL_ID", fragment.dealId);
				b.putInt("ARG_NB_NIGHTS", fragment.nbNights);
				bookingFragment.setArguments(b);
				((BaseActivity) fragment.getActivity()).showFragment(bookingFragment, true);
			}
			else
			{
				AccountFragment loginFragment = new AccountFragment();
				// The code 12345 must match the one checked in DealDetailsFragment.onLoginResult.
				loginFragment.setTargetFragment(fragment, 12345);
				Bundle b = new Bundle();
				b.putBoolean("ARG_FAST_CONNECT", true);

				loginFragment.setArguments(b);

				((BaseActivity) fragment.getActivity()).showFragment(loginFragment, true);
			}
		}
	}
}
