/*
 * Shows one deal and lets the user book it. onCreateView reads the deal id, city id, night count
 * and position from the arguments, fills a loading overlay from any stored deal, enqueues a
 * FETCH_DEAL web task and starts two timers whose tasks only post messages to handler. When the
 * fetch succeeds, onResult reloads the deal, builds the picture gallery in position order, calls
 * onCreateDeal to fill the page and fades the overlay out. Each countdown tick then refreshes the
 * time left and, through updatePrices, the price and saving; onDestroyView stops both timers.
 */
package com.c4m.verylastroom.deals;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.c4m.sdk.callbacks.ResultCallback;
import com.c4m.sdk.parsers.datamodels.AddedValues;
import com.c4m.sdk.parsers.datamodels.Deal;
import com.c4m.sdk.parsers.datamodels.Pictures;
import com.c4m.sdk.parsers.datamodels.User;
import com.c4m.sdk.utils.Formula;
import com.c4m.sdk.utils.TrackingManager;
import com.c4m.sdk.webservices.RequestType;
import com.c4m.sdk.webservices.TaskManager;
import com.c4m.sdk.webservices.WebTask;
import com.c4m.sdk.widgets.FancyPriceView;
import com.c4m.sdk.widgets.FontTextView;
import com.c4m.sdk.widgets.ObservableScrollView;
import com.c4m.sdk.widgets.ScrollViewCallbacks;
import com.c4m.verylastroom.MyApplication;
import com.c4m.verylastroom.R;
import com.c4m.verylastroom.activities.BaseActivity;
import com.c4m.verylastroom.adapters.HotelPicturesAdapter;
import com.pricing.money.amount.Money;
import com.pricing.money.format.MoneyFormatter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

/**
 * Shows the details of a single deal and lets the user book it.
 */
public final class DealDetailsFragment extends BaseFragment implements ResultCallback, ScrollViewCallbacks
{

	/**
	 * Read from the arguments and only passed on in the fetch request.
	 */
	private int cityId;

	Deal deal;
	HotelPicturesAdapter picturesAdapter;
	ViewPager hotelGallery;
	int dealId;
	Timer slideTimer;
	Timer countdownTimer;
	TextView timeLeftText;
	Button bookNowButton;
	private RelativeLayout stickyLayout;
	private View placeholderView;
	ObservableScrollView scrollView;
	LinearLayout loadingForm;

	private TextView loadingTitle;
	private TextView loadingDescription;
	private ImageView loadingImage;

	/**
	 * Keeps the sticky layout pinned: its offset is the larger of the placeholder's top and the
	 * scroll offset. With the placeholder at 300 px, a scroll of 100 leaves it at 300, in its
	 * place in the content; a scroll of 450 moves it to 450, so it stays at the visible top.
	 */
	@SuppressLint("NewApi")
	@Override
	public final void onScrollChanged(final int y)
	{
		stickyLayout.setTranslationY(Math.max(placeholderView.getTop(), y));
	}

	/**
	 * Number of nights priced and shown; stays 1 unless the arguments give ARG_NB_NIGHTS.
	 */
	int nbNights = 1;
	/**
	 * Parses end_at for the expiry checks in onResume and in the handler's countdown; the trailing
	 * Z pattern takes a numeric offset such as +0100.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.FRANCE);

	/**
	 * Gives up when the view or activity is gone or the deal id isn't positive, since the page
	 * can't be filled then. Only a FETCH_DEAL task with event type 2 is acted on; any other event
	 * leaves the loading overlay in place.
	 */
	@Override
	public final void onResult(final int eventType, final WebTask task)
	{
		if (getView() == null || getActivity() == null || dealId <= 0)
		{
			return;
		}

		if (RequestType.FETCH_DEAL == task.type)
		{

			if (eventType == 2)
			{
				// The deal is read through Deal.getFromId, not from the task; if that yields null,
				// nothing is built and the overlay stays.
				deal = Deal.getFromId(getActivity().getApplicationContext(), dealId);

				if (deal != null)
				{
					// Sort pictures by position for the gallery
					List<Pictures> mPicturesList = deal.hotel.pictures;
					// Sorts the hotel's picture list in place by ascending position, so gallery
					// pages follow that order.
					Collections.sort(mPicturesList, new PicturePositionComparator(this));
					picturesAdapter = new HotelPicturesAdapter(getActivity().getApplicationContext(), mPicturesList);

					hotelGallery = (ViewPager) getView().findViewById(R.id.hotel_gallery);
					// Keeps two pages on each side of the current one built, so the slideshow's
					// next page is ready.
					hotelGallery.setOffscreenPageLimit(2);

					hotelGallery.setAdapter(picturesAdapter);
					onCreateDeal(deal);
					// Hide loading
					AlphaAnimation anim = new AlphaAnimation(1, 0f);
					// A 500 ms fade from opaque to transparent. The listener sets the overlay GONE
					// at the end, because the animation alone only changes drawing and the view
					// would show again once it finished.
					anim.setDuration(500);
					anim.setAnimationListener(new HideLoadingAnimationListener(this));

					loadingForm.startAnimation(anim);

				}
			}
		}
	}

	/**
	 * Created with the fragment, so it is bound to the looper of the thread that built it; the
	 * timer tasks post message 1 (next picture) and 2 (countdown and prices) to it, so the views
	 * are touched on that thread and not on the timer threads.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new DealDetailsHandler(this);

	/**
	 * Fills the page from the deal: action bar title and address subtitle, the fixed and optional
	 * extras, the nights and dates line, the prices and the hotel texts. Returns at once without a
	 * deal or activity; without a view only the action bar is set.
	 */
	protected void onCreateDeal(final Deal deal)
	{
		if (deal == null || getActivity() == null)
		{

			return;
		}

		View rootView = getView();

		if (getActivity() != null)
		{
			ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
			actionBar.setTitle(deal.name);
			actionBar.setSubtitle(deal.hotel.address.street_1 + " " + deal.hotel.address.zip_code + " "
					+ deal.hotel.address.city);
		}

		if (rootView != null)
		{
			Resources r = getResources();
			final int marginDP = 8; // marge de 8dp
			float px = marginDP * r.getDisplayMetrics().density;
			// Converts the 8 dp margin to pixels, rounding to nearest: at density 2.0, 8 × 2.0 +
			// 0.5 = 16.5, cast to 16.
			int pixels = (int) (px + 0.5f);

			// Show overall cost
			List<AddedValues> nonOptionnalAddedValues = deal.getNonOptionalAddedValues(deal.addedValuesDealDetails);
			List<AddedValues> optionnalAddedValues = deal.getOptionalAddedValues(deal.addedValuesDealDetails);

			// Calcul la marge top pour l'ajout des "AddedsValues Optionnal"
			int nbMarginTop = 65;
			px = nbMarginTop * r.getDisplayMetrics().density;
			// Top margin for the section that follows the fixed extras. It starts at 65 dp and
			// grows by 36 dp per fixed extra plus one 8 dp margin: at density 2.0 with two fixed
			// extras, 130 + 2 × 72 + 16 = 290 px.
			int marginTop = (int) (px + 0.5f);

			if (!nonOptionnalAddedValues.isEmpty())
			{
				// Calcul le nombre de height occupé par les non
				// optionnalAddedsValues
				int heightOptionsFixed = 36; // valeur en dp
				px = heightOptionsFixed * r.getDisplayMetrics().density;
				int heightOptionFixed = (int) (px + 0.5f);
				marginTop += nonOptionnalAddedValues.size() * heightOptionFixed + pixels;

				LinearLayout l = (LinearLayout) rootView.findViewById(R.id.deal_details_added_values_non_optional_layout);
				// Replaces the layout params so the fixed extras sit below the header; these
				// RelativeLayout params assume the layout's parent is a RelativeLayout.
				RelativeLayout.LayoutParams newP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				newP.addRule(RelativeLayout.BELOW, R.id.deal_details_header_layout);
				l.setBackgroundColor(getResources().getColor(R.color.bg_very_dark_gray));
				l.setLayoutParams(newP);
				l.setPadding(0, 0, 0, pixels);

				for (AddedValues addedValues : nonOptionnalAddedValues)
				{
					// Inflated with no parent, so the row's root layout params from XML are
					// dropped and addView gives it default ones.
					View optionView = getActivity().getLayoutInflater()
							.inflate(R.layout.added_values_non_optional,
							null);

					((TextView) optionView.findViewById(R.id.added_values_non_optional_title)).setText(addedValues.title);

					TextView textViewPrice = (TextView) optionView.findViewById(R.id.added_values_non_optional_price);
					MoneyFormatter formatter = new MoneyFormatter(MyApplication
							.getInstance()
							.getResources().getConfiguration().locale);
					// The amount comes from priceTotal but the currency from priceUnit.
					String newPriceText = formatter.format(new Money(Double.valueOf(addedValues.priceTotal.amount),
							addedValues.priceUnit.currency));

					textViewPrice
							.setText(newPriceText);

					TextView offeredText = (TextView) optionView.findViewById(R.id.added_values_non_optional_offered);
					// Hidden by default; an offered extra shows the label, strikes through its
					// whole price and moves the price left of the label with a right margin.
					offeredText.setVisibility(View.GONE);
					if (addedValues.offered)
					{
						offeredText.setVisibility(View.VISIBLE);
						SpannableString spannableString = new SpannableString(newPriceText);
						spannableString.setSpan(new StrikethroughSpan(), 0, newPriceText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						textViewPrice.setText(spannableString, TextView.BufferType.SPANNABLE);

						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						// Positions the price relative to offeredText by its id, so the label
						// needs an id in the row layout.
						layoutParams.addRule(RelativeLayout.LEFT_OF, offeredText.getId());
						layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
						layoutParams.setMargins(0, 0, pixels, 0);

						textViewPrice.setLayoutParams(layoutParams);
					}
					l.addView(optionView);
				}
			}

			// Optional extras get the computed top margin so they start below the fixed block;
			// with no optional extras, the same margin goes to the about-room cell instead.
			if (!optionnalAddedValues.isEmpty())
			{

				LinearLayout l = (LinearLayout) rootView.findViewById(R.id.deal_details_added_values_optional_layout);

				LinearLayout.LayoutParams newP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				newP.setMargins(0, marginTop, 0, pixels);
				l.setLayoutParams(newP);
				l.setBackgroundColor(getResources().getColor(R.color.white));

				// Affichage des options optionnelles
				int index = 1;
				for (AddedValues addedValues : optionnalAddedValues)
				{
					View optionView = getActivity().getLayoutInflater().inflate(
							R.layout.added_values_optional,
							null);

					((TextView) optionView.findViewById(R.id.added_values_optional_title)).setText(addedValues.title);
					((TextView) optionView.findViewById(R.id.added_values_optional_description))
							.setText(addedValues.description);
					TextView textViewPrice = (TextView) optionView.findViewById(R.id.added_values_optional_price);
					// A price is shown, prefixed with +, only for a total of zero or more; a
					// negative total keeps it hidden.
					textViewPrice.setVisibility(View.GONE);
					// Price est présent que si positif
					if (addedValues.priceTotal.amount >= 0)
					{
						textViewPrice.setVisibility(View.VISIBLE);
						MoneyFormatter formatter = new MoneyFormatter(MyApplication
								.getInstance()
								.getResources().getConfiguration().locale);
						String newPriceText = formatter.format(new Money(
								Double.valueOf(addedValues.priceTotal.amount),
								addedValues.priceUnit.currency));

						textViewPrice.setText("+" + newPriceText);
					}

					View separator = optionView.findViewById(R.id.added_values_optional_separator);
					separator.setVisibility(View.GONE);
					// Separators show on every row but the last: with three options, rows 1 and 2
					// get one and row 3 doesn't; a single option gets none.
					if (optionnalAddedValues.size() > 1)
					{
						// Separator vertical tiret.
						if (index < optionnalAddedValues.size())
						{
							separator.setVisibility(View.VISIBLE);
						}
					}

					l.addView(optionView);

					index++;
				}
			}

			else
			{

				LinearLayout l = (LinearLayout) rootView.findViewById(R.id.cell_aboutroom);

				// Reuses the cell's existing params; the cast needs the cell's parent to be a
				// LinearLayout.
				LinearLayout.LayoutParams newP = (LinearLayout.LayoutParams) l.getLayoutParams();
				newP.setMargins(0, marginTop, 0, 0);
				l.setLayoutParams(newP);
			}

			SimpleDateFormat dateFormat;
			Date scheduled_date = null;

			try
			{

				// A non-empty scheduled_date, date only, wins; otherwise the start comes from
				// start_at with the full timestamp pattern.
				if (deal.scheduled_date != null && !"".equals(deal.scheduled_date))
				{

					dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
					scheduled_date = dateFormat.parse(deal.scheduled_date);

				}
				else
				{
					dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);

					scheduled_date = dateFormat.parse(deal.start_at);

				}

			}
			catch (ParseException e)
			{
				// On a parse error scheduled_date stays null, and the nights and dates line below is
				// left out.
				Log.d("DEAL_DETAIL", "parseException: " + e.toString());
			}

			// Picks a day and month pattern for the device locale. From API 18 the platform's best
			// pattern is used; before that English gets MM/dd and every other language dd/MM.
			Locale deviceLocale = getResources().getConfiguration().locale;
			String deviceLocaleString = "dd/MM";

			// getBestDateTimePattern is only available from API 18
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
			{

				deviceLocaleString = DateFormat.getBestDateTimePattern(deviceLocale, "dd/MM");
			}
			else
			{

				if (deviceLocale.getLanguage().equals("en"))
				{
					deviceLocaleString = "MM/dd";
				}
			}
			SimpleDateFormat dateFormatDetailTime = new
					SimpleDateFormat(deviceLocaleString, Locale.US);
			// The end date is the start plus nbNights days through Calendar, which carries across
			// month ends: day 30 of a 30-day month plus 2 nights gives day 2 of the next.
			if (scheduled_date != null)
			{
				Calendar c = Calendar.getInstance();
				c.setTime(scheduled_date);
				String strFrom = dateFormatDetailTime.format(c.getTime());
				c.add(Calendar.DATE, nbNights);
				String strTo = dateFormatDetailTime.format(c.getTime());

				((TextView) rootView.findViewById(R.id.details)).setText(
						getActivity().getResources().getQuantityString(R.plurals.xxx_nights, nbNights, nbNights)
								+ ", " + (getActivity().getResources().getString(R.string.from_xxx_to_xxx, strFrom, strTo)));
			}

			// Sets the current price and saving before the original price.
			updatePrices(this.deal, rootView);

			// The original price is cast to int before formatting, so fractions are dropped:
			// 129.90 shows as 129.
			MoneyFormatter formatter = new MoneyFormatter(MyApplication
					.getInstance().getResources().getConfiguration().locale);

			((FontTextView) rootView.findViewById(R.id.original_price)).setText(formatter.format(new Money(
					Double.valueOf((int) deal.getOriginalPriceWithNightNumber(nbNights)), deal.currency)));

			// Without a hotel description the rating, texts and reservation condition stay as the
			// layout has them.
			if (deal.hotel == null || deal.hotel.description == null)
			{
				return;
			}

			// Initialise RatingBar
			RatingBar ratingBar = (RatingBar) rootView.findViewById(R.id.rb_stars);

			// The star count follows nb_star; zero or less hides the bar with INVISIBLE, which
			// keeps its space.
			if (deal.hotel.nb_star > 0)
			{
				ratingBar.setNumStars(deal.hotel.nb_star);
				ratingBar.setVisibility(View.VISIBLE);
			}
			else
			{
				ratingBar.setVisibility(View.INVISIBLE);
			}

			// Initialise sub textview elements
			((TextView) rootView.findViewById(R.id.teaser)).setText(deal.hotel.description.teaser);
			final TextView aProposHeader = (TextView) rootView.findViewById(R.id.a_propos_header);
			final TextView aProposTextView = (TextView) rootView.findViewById(R.id.a_propos);

			final TextView aboutRooms = (TextView) rootView.findViewById(R.id.about_rooms);

			// The about text, its header and the about-rooms text hide when either teaser or
			// a_propos is exactly the empty string; a null value isn't equal to it and takes the
			// show branch.
			if ("".equals(deal.hotel.description.teaser) || "".equals(deal.hotel.description.a_propos))
			{
				aProposTextView.setVisibility(View.GONE);
				aboutRooms.setVisibility(View.GONE);
				aProposHeader.setVisibility(View.GONE);
			}
			else
			{
				aProposTextView.setText(deal.hotel.description.a_propos);
				aboutRooms.setText(deal.hotel.description.about_rooms);
				aProposTextView.setVisibility(View.VISIBLE);
				aboutRooms.setVisibility(View.VISIBLE);
				aProposHeader.setVisibility(View.VISIBLE);
			}

			final TextView environs_header = (TextView) rootView.findViewById(R.id.environs_header);
			final TextView environs = (TextView) rootView.findViewById(R.id.environs);

			// Shown unless exactly the empty string; food and drink below follows the same rule.
			if (!"".equals(deal.hotel.description.environs))
			{
				environs.setText(deal.hotel.description.environs);
				environs.setVisibility(View.VISIBLE);
				environs_header.setVisibility(View.VISIBLE);
			}
			else
			{
				environs.setVisibility(View.GONE);
				environs_header.setVisibility(View.GONE);
			}

			final TextView food_and_drink_header = (TextView) rootView.findViewById(R.id.food_and_drink_header);
			final TextView food_and_drink = (TextView) rootView.findViewById(R.id.food_and_drink);

			if (!"".equals(deal.hotel.description.food_and_drink))
			{
				food_and_drink.setText(deal.hotel.description.food_and_drink);
				food_and_drink.setVisibility(View.VISIBLE);
				food_and_drink_header.setVisibility(View.VISIBLE);
			}
			else
			{
				food_and_drink.setVisibility(View.GONE);
				food_and_drink_header.setVisibility(View.GONE);
			}

			((TextView) rootView.findViewById(R.id.reservation_condition))
					.setText(getResources().getString(R.string.reservation_condition, deal.guest_nb));
		}
	}

	/**
	 * Built on the first updatePrices call and kept; whether it is still null picks setPrice or
	 * applyPrice.
	 */
	Formula priceCalculator;

	/**
	 * Prices the deal for nbNights with the kept Formula and shows it: the first call sets the
	 * price view, later calls, made on every countdown tick, go through applyPrice. The saving is
	 * then shown as a minus sign and percent computed from that amount and the night count.
	 * Missing views are skipped.
	 */
	protected final void updatePrices(final Deal deal, final View rootView)
	{
		FancyPriceView realPriceTextView = (FancyPriceView) rootView.findViewById(R.id.real_price);
		TextView savingTextView = (TextView) rootView.findViewById(R.id.saving);

		// A zero placeholder; both branches replace it before use.
		Money currentCurrency = new Money(Double.valueOf(0.0), deal.currency);
		if (priceCalculator == null)
		{
			priceCalculator = new Formula(deal);
			currentCurrency = new Money(Double.valueOf(deal.getPriceWithNightNumber(priceCalculator, nbNights)),
					deal.currency);
			if (realPriceTextView != null)
			{
				realPriceTextView.setPrice(currentCurrency);
			}
		}
		else
		{
			currentCurrency = new Money(Double.valueOf(deal.getPriceWithNightNumber(priceCalculator, nbNights)),
					deal.currency);
			if (realPriceTextView != null)
			{
				realPriceTextView.applyPrice(currentCurrency);
			}
		}
		if (savingTextView != null)
		{
			savingTextView.setText("- " + deal.getCurrentDiscountPercentWithNightNumber(currentCurrency.getAmount().doubleValue(), nbNights)
					+ "%");
		}
	}

	public DealDetailsFragment()
	{
	}

	/**
	 * 12345 is the request code BookNowClickListener gives the login fragment; other codes are
	 * ignored. Opens the booking page only if a registered user now exists, passing the same deal
	 * id and nights.
	 */
	public final void onLoginResult(final int requestCode)
	{
		if (requestCode == 12345)
		{
			User user = User.getRegisteredUser(getActivity().getApplicationContext());
			if (user != null)
			{
				BookingFragment bookingFragment = new BookingFragment();
				Bundle b = new Bundle();
				b.putInt("ARG_DEAL_ID", dealId);
				b.putInt("ARG_NB_NIGHTS", nbNights);
				bookingFragment.setArguments(b);
				((BaseActivity) getActivity()).showFragment(bookingFragment, true);
			}
		}
	}

	/**
	 * Missing arguments default to id 0, city 0, one night and position -1; then the sticky
	 * header, the fetch, the two timers, the book button and the loading overlay are wired.
	 */
	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{

		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_deal_details, container, false);

		final Integer position;
		final Bundle arguments = getArguments();
		if (arguments != null)
		{
			dealId = arguments.getInt("ARG_DEAL_ID", 0);
			cityId = arguments.getInt("ARG_CITY_ID", 0);
			nbNights = arguments.getInt("ARG_NB_NIGHTS", 1);
			// Position is -1 when the argument is missing and null when there are no arguments;
			// either is passed on in the fetch.
			position = new Integer(arguments.getInt("ARG_DEAL_POSITION", -1));
		}
		else
		{
			position = null;
		}

		scrollView = (ObservableScrollView) rootView.findViewById(R.id.scroll_view);
		scrollView.setCallbacks(this);
		stickyLayout = (RelativeLayout) rootView.findViewById(R.id.sticky);
		placeholderView = rootView.findViewById(R.id.placeholder);

		// Re-applies the sticky offset after every layout pass, since layout can move the
		// placeholder without a scroll.
		scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ScrollLayoutListener(this));

		// No fetch without a positive id; onResult also ignores such a fragment.
		if (dealId > 0)
		{
			HashMap<String, Object> args = new HashMap<String, Object>(3);
			args.put("ARG_DEAL_ID", new Integer(dealId));
			args.put("ARG_CITY_ID", new Integer(cityId));
			args.put("ARG_DEAL_POSITION", position);
			TaskManager.getInstance().enqueueTasks(new WebTask[] { new WebTask(this, RequestType.FETCH_DEAL, args) });
		}

		timeLeftText = (TextView) rootView.findViewById(R.id.timeLeft);

		slideTimer = new Timer();
		// The slideshow first fires after 10 s and then every 10 s; the countdown every second.
		// Both run on their own Timer threads and only post to handler.
		slideTimer.scheduleAtFixedRate(new SlideshowTask(this), 10000, 10000);
		countdownTimer = new Timer();
		countdownTimer.scheduleAtFixedRate(new CountdownTask(this), 1000, 1000);
		bookNowButton = (Button) rootView.findViewById(R.id.bookNow);

		bookNowButton.setOnClickListener(new BookNowClickListener(this));

		// The stored deal, if any, fills the overlay before the fetch returns and lets the
		// countdown run at once, since the handler needs a deal.
		deal = Deal.getFromId(getActivity().getApplicationContext(), dealId);

		// Initialise loading widgets.
		loadingForm = (LinearLayout) rootView.findViewById(R.id.layout_loading_form);
		loadingImage = (ImageView) rootView.findViewById(R.id.layout_loading_img);
		loadingTitle = (TextView) rootView.findViewById(R.id.layout_loading_title);
		loadingDescription = (TextView) rootView.findViewById(R.id.layout_loading_description);

		if (deal != null)
		{
			if (deal.getFirstImage() != null)
			{
				// Loads the first image into the overlay, scaled to fit and center-cropped.
				com.squareup.picasso.Picasso.with(getActivity()).load(deal.getFirstImage()).fit().centerCrop().into(loadingImage);
			}
			loadingTitle.setText(deal.name);
			loadingDescription
					.setText(getResources().getString(R.string.tonight) + " "
							+ getResources().getQuantityString(R.plurals.xxx_nights, nbNights, nbNights));
		}

		if (getActivity() != null)
		{
			ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
			// Clears the action bar while loading; onCreateDeal sets the title and subtitle once
			// data arrives.
			actionBar.setIcon(android.R.color.transparent);
			actionBar.setTitle("");
			actionBar.setSubtitle("");
		}

		return rootView;
	}

	/**
	 * Both timers are cancelled here; onCreateView makes a new pair for each view, and a cancelled
	 * Timer can't be scheduled again.
	 */
	@Override
	public final void onDestroyView()
	{
		if (getActivity() != null)
		{
			((ActionBarActivity) getActivity()).getSupportActionBar().setSubtitle(null);
		}
		slideTimer.cancel();
		countdownTimer.cancel();

		super.onDestroyView();
	}

	@Override
	public final void onResume()
	{
		// Resets the action bar, then, if the deal is already known, marks it expired when needed
		// and records a detail view.
		ActionBar ab = ((ActionBarActivity) getActivity()).getSupportActionBar();
		if (ab != null)
		{
			((BaseActivity) getActivity()).resetActionBar();
			((BaseActivity) getActivity()).setActionBarOverlay(false);
			ab.setIcon(android.R.color.transparent);
		}
		if (deal != null)
		{
			try
			{
				// Same rule as the countdown: a deal with no time left, or with any status other
				// than running, stops the countdown, blanks the time and disables the button.
				if (dateFormat.parse(deal.end_at).getTime() - System.currentTimeMillis() <= 0 || !deal.status.equals("running"))
				{
					countdownTimer.cancel();
					timeLeftText.setText("");
					bookNowButton.setText(R.string.expired);
					bookNowButton.setEnabled(false);
				}
			}
			catch (ParseException pException)
			{
				pException.printStackTrace();
			}

			TrackingManager.getInstance(getActivity()).trackEvent("deal", "detail.show", deal.name, Long.valueOf(deal.id));

		}

		super.onResume();
	}

}
