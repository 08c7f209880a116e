/*
 * Credits screen that shows the user's share code, sends invites and redeems coupon codes. onClick
 * handles the UI. Share builds a chooser intent and sends tracking events. Redeem first expands
 * the code field, then submits the trimmed code: as a REDEEM web task for a registered user, or by
 * opening AccountFragment with the code. onResult gets the task callbacks on the same fragment and
 * hides the loading view. After FETCH_CUSTOMER it queues a REDEEM; after REDEEM it notifies the
 * credits URI, collapses the field and shows a toast.
 */
package com.c4m.verylastroom.deals;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.c4m.sdk.callbacks.ResultCallback;
import com.c4m.sdk.parsers.datamodels.User;
import com.c4m.sdk.utils.MiscUtils;
import com.c4m.sdk.utils.TrackingManager;
import com.c4m.sdk.webservices.RequestType;
import com.c4m.sdk.webservices.TaskManager;
import com.c4m.sdk.webservices.WebTask;
import com.c4m.verylastroom.R;
import com.c4m.verylastroom.activities.BaseActivity;

public class CreditsFragment extends BaseFragment implements View.OnClickListener, ResultCallback {

	/**
	 * Shown while a REDEEM request is pending and hidden again in each onResult branch.
	 */
	private LinearLayout loadingLayout;

	@Override
	public final void onResult(int resultCode, WebTask task) {
		// Callbacks can arrive after the fragment is detached; with no activity all UI work is
		// skipped.
		if (getActivity() != null) {
			// resultCode 3 hides the loading view and shows a popup that can only be closed with
			// its button.
			if (resultCode == 3) {
				loadingLayout.setVisibility(View.GONE);
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setCancelable(false);
				builder.setMessage(R.string.oups_sorry);
				builder.setPositiveButton(R.string.three_d_secure_time_out_popup_yes, null);
				builder.create().show();
			} else if (task.error != null && resultCode != 1) {
				// This branch needs a non-null task.error and a resultCode other than 1; both the
				// User check and the REDEEM handling sit under it.
				loadingLayout.setVisibility(View.GONE);
				// once the user is known, redeem the pending code
				if (task.type == RequestType.FETCH_CUSTOMER && task.error.data instanceof User) {
					// Uses the stored enteredCode, the last code the user submitted, not whatever
					// is in the field now.
					TaskManager.getInstance().enqueueTasks(new WebTask(this, RequestType.REDEEM, enteredCode, null));
				}
				if (task.type == RequestType.REDEEM) {
					// Notifies content observers registered on this URI so they can reload.
					getActivity().getApplicationContext().getContentResolver().notifyChange(Uri.parse("content://com.c4m.verylastroom.activities/credits"), null);
					MiscUtils.collapse(codeLayout);
					if (codeInput != null)
						codeInput.setText("");
					Toast.makeText(getActivity().getApplicationContext(), getActivity().getApplicationContext().getResources().getString(R.string.congratulation), Toast.LENGTH_LONG).show();
				}
			}
		}
		return;
	}

	/**
	 * Its label switches between the use-coupon and have-a-code strings as codeLayout expands and
	 * collapses.
	 */
	Button redeemButton;

	/**
	 * Starts hidden; its visibility decides whether a redeem tap expands the panel or submits the
	 * code.
	 */
	LinearLayout codeLayout;

	EditText codeInput;

	/**
	 * Kept as a field so that the FETCH_CUSTOMER result can redeem the same trimmed code later. An empty
	 * string means nothing was entered.
	 */
	String enteredCode = "";

	@Override
	public void onClick(View v) {
		// Looked up on every click, so a sign-in made after the view was built is picked up for
		// both sharing and redeeming.
		User user = User.getRegisteredUser(getActivity().getApplicationContext());
		switch (v.getId()) {
			case R.id.btn_share :
				Intent i = new Intent(android.content.Intent.ACTION_SEND);
				i.setType("text/html");
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

				i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_title));

				// With a user, the message holds a link to the user's share URL and the
				// share-with-code line. Without one, the plain download text and an empty string
				// fill the two placeholders.
				if (user != null)
					i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(getResources().getString(R.string.share_msg, "<a href=\"" + user.redeem_code_share_url + "/\">" + getString(R.string.dl_vlr) + "</a>", (user != null ? getString(R.string.share_with_code, user.redeem_code) : ""))));
				else
					i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(getResources().getString(R.string.share_msg, getString(R.string.dl_vlr), (user != null ? getString(R.string.share_with_code, user.redeem_code) : ""))));

				// startActivity returns right away, so the tracking calls below run as soon as the
				// chooser opens, not after a share completes.
				getActivity().startActivity(Intent.createChooser(i, getActivity().getString(R.string.invite_your_friends)));
				TrackingManager.getInstance(getActivity()).setReferrer("invite");
				TrackingManager.getInstance(getActivity());
				TrackingManager.reportConversion("Share");
				TrackingManager.getInstance(getActivity());
				TrackingManager.trackTapstreamEvent("Share", false, null);
				break;
			case R.id.btn_redeem :
				// First tap expands the hidden panel and relabels the button; a tap while it is
				// visible submits.
				if (codeLayout != null && codeLayout.getVisibility() == View.GONE) {
					MiscUtils.expand(codeLayout);
					redeemButton.setText(R.string.use_coupon);
				} else if (codeLayout != null && codeLayout.getVisibility() == View.VISIBLE) {
					// Trimming means a code of only spaces counts as empty and shows the
					// empty-code alert, and no request is sent.
					enteredCode = codeInput.getText().toString().trim();
					if ("".equals(enteredCode)) {
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setMessage(R.string.empty_code).setTitle(R.string.code);
						builder.setPositiveButton(R.string.ok, new CreditsDialogClickListener(this));
						builder.create().show();
					} else {
						if (user != null) {
							// Stays visible until onResult hides it.
							loadingLayout.setVisibility(View.VISIBLE);
							TaskManager.getInstance().enqueueTasks(new WebTask(this, RequestType.REDEEM, enteredCode, null));
						} else {
							// not signed in: open the login screen and pass the code along
							AccountFragment loginFragment = new AccountFragment();
							Bundle argument = new Bundle();
							argument.putBoolean("ARG_FAST_CONNECT", true);
							argument.putString("ARG_CODE", enteredCode);
							loginFragment.setArguments(argument);
							((BaseActivity) getActivity()).showFragment(loginFragment, true);
						}
					}
				}
				break;
			default :
				// Any other view routed here, such as the root layout, closes an open panel and
				// restores the have-a-code label.
				if (codeLayout != null && codeLayout.getVisibility() == View.VISIBLE) {
					redeemButton.setText(R.string.have_a_code);
					MiscUtils.collapse(codeLayout);
				}
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_share, container, false);
		setHasOptionsMenu(false);

		loadingLayout = (LinearLayout) rootView.findViewById(R.id.layout_loading_form);
		Button btnShare = (Button) rootView.findViewById(R.id.btn_share);
		btnShare.setOnClickListener(this);

		redeemButton = (Button) rootView.findViewById(R.id.btn_redeem);
		redeemButton.setOnClickListener(this);

		codeLayout = (LinearLayout) rootView.findViewById(R.id.layout_code);
		// Hidden at first so the first redeem tap lands in the expand branch of onClick.
		codeLayout.setVisibility(View.GONE);
		// Taps on the root layout reach the default case of onClick, which closes the code panel.
		rootView.findViewById(R.id.layout_root).setOnClickListener(this);
		codeInput = (EditText) rootView.findViewById(R.id.et_code);
		return rootView;
	}

	@Override
	public void onResume() {
		ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(R.string.credit);
			((BaseActivity) getActivity()).setNavigationEnabled(false);
			((BaseActivity) getActivity()).refreshActionBar();
			actionBar.setIcon(android.R.color.transparent);
		}
		// Fills the share code and shows its title only for a registered user; otherwise the code
		// is cleared and the title hidden.
		if (getView() != null) {
			User userConnected = User.getRegisteredUser(getActivity().getApplicationContext());
			TextView tvShareCode = (TextView) getView().findViewById(R.id.tv_share_code);
			TextView tvShareCodeTitle = (TextView) getView().findViewById(R.id.tv_share_code_title);
			if (userConnected != null) {
				tvShareCode.setText(userConnected.redeem_code);
				tvShareCodeTitle.setVisibility(View.VISIBLE);
			} else {
				tvShareCode.setText("");
				tvShareCodeTitle.setVisibility(View.GONE);
			}
		}
		User user = User.getRegisteredUser(getActivity().getApplicationContext());
		// The share button is visible only while a user is registered.
		if (user != null && getActivity() != null) {
			getView().findViewById(R.id.btn_share).setVisibility(View.VISIBLE);
			try {
				// credit is a string; it is truncated to long for the event value, so "12.75" is
				// sent as 12. A NumberFormatException skips the event and logs the trace.
				double d = Double.parseDouble(user.credit);
				TrackingManager.getInstance(getActivity()).trackEvent("customer", "credits.show", user.email_address, (long) d);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		} else {
			getView().findViewById(R.id.btn_share).setVisibility(View.GONE);
		}
		super.onResume();
	}
}
