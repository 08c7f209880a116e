/*
 * Shows a city's deals in a two-page pager, with the list on page 0 and the map on page 1, or a
 * countdown before the deals open, or a nearby-cities list when no city is known or a city has no
 * deals. The city comes from a uri resolved through CityDatabase, from plain arguments, or later
 * from onCity. fetchDeals queues a FETCH_DEALS task once the start time has passed. onResult reads
 * the answer and sets totalPages, and onComplete then asks for later pages one at a time. The
 * views, and pagerAdapter, exist only after onCreateView.
 */
package com.c4m.verylastroom.deals;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.c4m.sdk.callbacks.CityCallback;
import com.c4m.sdk.callbacks.CompletionCallback;
import com.c4m.sdk.callbacks.IntFilter;
import com.c4m.sdk.callbacks.ResultCallback;
import com.c4m.sdk.parsers.ParseResult;
import com.c4m.sdk.parsers.datamodels.CitiesDataModel;
import com.c4m.sdk.parsers.datamodels.City;
import com.c4m.sdk.parsers.datamodels.CityDataModel;
import com.c4m.sdk.parsers.datamodels.DealsDataModel;
import com.c4m.sdk.parsers.datamodels.GooglePlaceDetails;
import com.c4m.sdk.parsers.datamodels.GooglePlaceGeometry;
import com.c4m.sdk.parsers.datamodels.GooglePlaceLocation;
import com.c4m.sdk.utils.AppFlags;
import com.c4m.sdk.utils.MiscUtils;
import com.c4m.sdk.webservices.RequestType;
import com.c4m.sdk.webservices.TaskManager;
import com.c4m.sdk.webservices.WebTask;
import com.c4m.verylastroom.R;
import com.c4m.verylastroom.activities.BaseActivity;
import com.c4m.verylastroom.activities.HomeActivity;
import com.c4m.verylastroom.adapters.TabPagerAdapter;
import com.c4m.verylastroom.city.CityDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;

/**
 * @class DealsHostFragment
 */
public class DealsHostFragment extends BaseFragment
		implements IntFilter, CityCallback, CompletionCallback, ResultCallback {

	// Paging variables
	public int currentPage = 1;
	/**
	 * Static, so every instance shares it; reload resets it to 1 and each deals result overwrites
	 * it.
	 */
	public static int totalPages = 1;

	// City informations
	int cityId = 0;
	/**
	 * Sent with every FETCH_DEALS request and used as the plural count in the subtitle.
	 */
	int nights = 1;
	/**
	 * Opening time in the form yyyy-MM-dd'T'HH:mm:ssZ. While it is null, fetchDeals queues nothing
	 * and no countdown starts.
	 */
	String dealStartAt = null;
	String cityName = null;
	/**
	 * When false, updateActionBar shows the nearby cities list instead of the deals.
	 */
	Boolean cityFound = false;
	GooglePlaceLocation cityLocation = null;

	// Child view and fragments
	FrameLayout contentFrame;
	ViewPager pager;
	TabPagerAdapter pagerAdapter;
	NearbyCitiesFragment listFragment = null;
	LinearLayout loadingForm;
	ScrollView closedDealView;
	TextView remainingTimeView;
	/**
	 * A new Timer is made for each countdown start, since a cancelled Timer cannot schedule again.
	 */
	Timer countdownTimer;

	private TextView footerAction;

	// Hide the loading view if it was animated only once
	Boolean loadingHidden = false;

	/**
	 * False makes the first deals result move the pager to the map page.
	 */
	private boolean listMode = true;

	// Countdown
	long countdownEndMillis = 0l;

	// Asynchronous loading
	ArrayList<WebTask[]> pendingRequests = new ArrayList<WebTask[]>(1);

	/**
	 * A Handler built without a looper binds to the creating thread's looper, so ticks posted from
	 * the Timer thread touch views there.
	 */
	public Handler countdownHandler = new CountdownHandler(this);

	/**
	 * Detects whether the deal should be closed or not
	 *
	 * @param concatenatedUtcDate
	 * @return true if the deal should be closed
	 */
	private boolean hasActiveCountdown(String concatenatedUtcDate) {
		// Does not parse the date itself; it relies on fetchDeals having set countdownEndMillis.
		// With countdownEndMillis still 0 the result is false, so deals are fetched at once.
		return (concatenatedUtcDate != null
				&& concatenatedUtcDate.length() > 0
				&& (countdownEndMillis - System.currentTimeMillis() > 0)
				&& !AppFlags.enabled);
	}

	/**
	 * Parse the URI passed in the arguments.
	 *
	 * @param args
	 */
	private void handleUri(Bundle args) {
		// Acts only when the bundle holds uri. The key is removed from the fragment arguments
		// afterwards, so a later reload with them keeps the city already chosen.
		if (args != null && !args.isEmpty() && args.containsKey("uri")) {

			Uri uri = Uri.parse(args.getString("uri"));

			String lCityId;

			listMode = true;

			// Detect type of uri
			if (uri.getQueryParameterNames().contains("city_id")) {
				// A uri with city_id may also carry nb_night and mode; a uri with id always means
				// one night.
				lCityId = uri.getQueryParameter("city_id");
				// Without a valid nb_night the stay is one night, as for a uri with "id".
				try {
					nights = Integer.parseInt(uri.getQueryParameter("nb_night"));
				} catch (NumberFormatException e) {
					nights = 1;
				}

				if (uri.getQueryParameterNames().contains("mode"))
					listMode = !uri.getQueryParameter("mode").equals("1");

			} else {
				lCityId = uri.getQueryParameter("id");
				nights = 1;
			}

			getArguments().remove("uri");

			// Verify the values
			if (MiscUtils.isNotBlank(lCityId)) {
				// If the lookup or any later step finds nothing, cityId, name, start time and
				// location keep their earlier values.
				ParseResult result = CityDatabase.getInstance().findCityById(getActivity(), lCityId);

				if (result.data != null && ((CityDataModel) result.data).City != null) {
					City city = ((CityDataModel) result.data).City;
					GooglePlaceDetails lCity = new GooglePlaceDetails();

					lCity.geometry = new GooglePlaceGeometry(city.latitude, city.longitude);
					lCity.name = city.name;

					// Search nearby cities
					ParseResult lResult = CityDatabase.getInstance()
							.findCitiesNear(getActivity(), lCity.geometry.location, 5000);

					if (lResult.code == 0) {

						CitiesDataModel cities = (CitiesDataModel) lResult.data;

						if (cities.City != null && cities.City.size() > 0) {

							// Deal count descending, then distance from the found city. The top
							// city supplies start time, name and location, while cityId keeps the
							// requested id. For example, if the requested city has 0 deals and a
							// neighbour has 3, the neighbour's name is shown.
							Collections.sort(cities.City, new CityDistanceComparator(this, lCity));

							City preferredCity = cities.City.get(0);

							cityId = Integer.parseInt(lCityId);
							dealStartAt = preferredCity.deal_start_at;
							cityName = preferredCity.name;
							cityFound = true;
							cityLocation = new GooglePlaceLocation(preferredCity.latitude, preferredCity.longitude);
						}
					}
				}
			}
		}
	}

	/**
	 * Get the remote informations using WebService
	 */
	private void fetchDeals() {

		// Extract the datetime then extract timestamp
		if (dealStartAt != null) {
			try {

				// On a parse error, countdownEndMillis keeps its previous value.
				Date startDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.FRANCE).parse(dealStartAt);

				if (startDate != null) countdownEndMillis = startDate.getTime() + (0 * 1000 * 60);

			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		// Fetch deals if the countdown has expired
		if ((dealStartAt != null) && !hasActiveCountdown(dealStartAt)) {

			// The first page goes without a page number; onComplete adds currentPage for later
			// pages.
			TaskManager.getInstance().enqueueTasks(new WebTask[]{new WebTask(
					this, RequestType.FETCH_DEALS, Integer.valueOf(cityId), Integer.valueOf(nights)
			)});
		}
	}

	/**
	 * Display the list of nearby cities
	 */
	private void showListFragment() {

		// Hide form elements
		if (footerAction != null) footerAction.setVisibility(View.GONE);
		if (loadingForm != null) loadingForm.setVisibility(View.GONE);

		// Verify the activity state

		if (!isVisible()) {
			// When not visible, this removes the fragment tagged with this class's canonical name
			// from the activity.
			FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();
			FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();

			Fragment current = mFragmentManager.findFragmentByTag(DealsHostFragment.class.getCanonicalName());

			if (current != null) {

				mFragmentTransaction.remove(current);
				mFragmentTransaction.commit();
			}
		}

		// Each call adds a new NearbyCitiesFragment with this fragment as its listener, so the
		// picked city reaches onCity.
		if (isVisible() && isDetached() == false) {

			Bundle args = new Bundle();

			// Launch the NearbyCitiesFragment
			listFragment = new NearbyCitiesFragment();

			FragmentTransaction childFragmentTransaction;

			childFragmentTransaction = getChildFragmentManager().beginTransaction();

			listFragment.listener = this;

			args.putSerializable("ARG_CITY_LOCATION", cityLocation);

			listFragment.setArguments(args);

			childFragmentTransaction.add(R.id.deal_host_content, listFragment);
			childFragmentTransaction.commit();
		} else {

			// The next updateActionBar, for example from onResume, then tries the list again.
			cityFound = false;
		}

	}

	@Override
	public final void onComplete() {

		// Example: with currentPage 1 and totalPages 3 it queues page 2. onResult clears the entry
		// and, on the map page, calls this again for page 3. Then 3 < 3 fails and paging stops.
		if (currentPage < totalPages && pendingRequests.isEmpty()) {

			currentPage++;

			// Create the new request and wait for it
			WebTask[] tasks = new WebTask[]{new WebTask(
					this, RequestType.FETCH_DEALS, currentPage, Integer.valueOf(cityId), Integer.valueOf(nights)
			)};

			// Added only when the list is empty, so it holds at most one request.
			pendingRequests.add(tasks);

			// Launch the request
			TaskManager.getInstance().enqueueTasks(pendingRequests.get(0));
		}
	}

	@Override
	public final void onResult(int code, WebTask task) {

		// Verify if deals are created
		if (getActivity() != null) {

			// With code 3, an error code of 4 or 400 shows the nearby list.
			if (code == 3) {
				// Two possible values to detect invalid city
				if (task.error != null && (task.error.code == 4 || task.error.code == 400)) {

					showListFragment();
				}
			} else if (code == 2 && task != null && task.type == RequestType.FETCH_DEALS
					&& task.error != null && task.error.data instanceof DealsDataModel) {

				// The parsed deals arrive in task.error.data, even on success. Code 1 only says
				// the request started, even when it is reported after the answer came.
				DealsDataModel results = (DealsDataModel) task.error.data;

				// Enable second tab if deals found
				if (results.Deal.size() > 0) {

					footerAction.setVisibility(View.VISIBLE);
				}

				totalPages = results.Pagination.total_pages;

				pagerAdapter.updateNights(nights);

				if (!pendingRequests.isEmpty()) {
					// Freeing the slot lets onComplete queue the next page.
					pendingRequests.remove(0);

					// Immediately load the next page
					if (pager.getCurrentItem() == 1) onComplete();
				}

				// Delete the page if empty
				if (results.Deal != null && results.Deal.size() == 0) showListFragment();

				// Animate the loading indicator
				if (code == 2) {

					// FooterAnimationListener hides the form when the fade ends and sets
					// loadingHidden.
					if (loadingForm.getVisibility() == View.VISIBLE) {

						AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
						anim.setDuration(500L);
						anim.setAnimationListener(new FooterAnimationListener(this));

						loadingForm.startAnimation(anim);

						// Moving to page 1 fires onPageSelected, which asks for the next page.
						if (!listMode) {
							pager.setCurrentItem(1);
							footerAction
									.setText(getResources().getString(R.string.List));
						}

					}
				}

			}
		}
	}// onResult

	@Override
	public final void reload(Bundle b) {
		super.reload(b);

		// Show loading
		if (loadingForm != null) loadingForm.setVisibility(View.VISIBLE);

		// pagerAdapter comes from onCreateView, so this must not run before the view exists.
		currentPage = 1;

		// Reset paging
		totalPages = 1;

		handleUri(b);

		pagerAdapter.updateNights(nights);
		pagerAdapter.setCityId(cityId);
		pagerAdapter.refresh();

		// Fetch informations
		fetchDeals();
	}

	/**
	 * Takes the city picked in the nearby list, retargets both pages, removes listFragment, which
	 * showListFragment must have added, and queues the first page directly instead of through
	 * fetchDeals.
	 */
	@Override
	public final void onCity(City city) {

		((HomeActivity) getActivity()).setCity(city);

		loadingForm.setVisibility(View.VISIBLE);

		// Set the location
		cityId = city.id;
		cityName = city.name;
		cityFound = true;
		dealStartAt = city.deal_start_at;
		cityLocation = new GooglePlaceLocation(city.latitude, city.longitude);

		// These casts need page 0 to be a DealListFragment and page 1 a DealMapFragment.
		DealListFragment dealListFragment = (DealListFragment) pagerAdapter.getFragment(0);
		DealMapFragment mapFragment = (DealMapFragment) pagerAdapter.getFragment(1);

		// Adjust list and map fragments
		dealListFragment.resetCity(cityId);
		mapFragment.setCityId(cityId);

		// Reset the Map markers
		mapFragment.startLoader();

		FragmentTransaction mFragmentTransaction = getChildFragmentManager().beginTransaction();

		mFragmentTransaction.remove(listFragment);
		mFragmentTransaction.commit();

		contentFrame.removeAllViews();

		// Make request
		TaskManager.getInstance().enqueueTasks(new WebTask[]{new WebTask(
				this, RequestType.FETCH_DEALS, Integer.valueOf(cityId), Integer.valueOf(nights)
		)});

		// ActionBar
		updateActionBar();
	}

	/**
	 * Search on the map returns to the list, and the footer action flips pages. It returns false
	 * for every action.
	 */
	@Override
	public final boolean accepts(int selectedAction) {

		if (getActivity() != null && !getActivity().isFinishing()) {

			if (pager.getCurrentItem() == 1 && selectedAction == R.id.action_search) {

				pager.setCurrentItem(0);

			} else if (selectedAction == R.id.footer_action) {

				pager.setCurrentItem((pager.getCurrentItem() == 0 ? 1 : 0));
			}
		}

		return false;
	}

	public final void updateActionBar() {

		if (getActivity() != null) {

			ActionBar ab = ((ActionBarActivity) getActivity()).getSupportActionBar();

			String title;
			String quantityString;
			// Title is the upper-cased city name or the no-result text.
			title = cityName == null ? getString(R.string.no_result_title) : cityName.toUpperCase();
			quantityString = getString(R.string.tonight) + " - " + getResources().getQuantityString(R.plurals.xxx_nights, nights, nights);

			ab.setTitle(title);
			ab.setSubtitle(quantityString);

			if (cityFound) {

				// The earlier timer is cancelled so only one posts ticks; the new one ticks at
				// once and then every 1000 ms.
				if ((dealStartAt != null) && hasActiveCountdown(dealStartAt)) {

					// Deal not started yet: show the countdown
					((BaseActivity) getActivity()).updateActions(false, false);

					footerAction.setVisibility(View.GONE);

					closedDealView.setVisibility(View.VISIBLE);
					if (countdownTimer != null) countdownTimer.cancel();
					countdownTimer = new Timer();
					countdownTimer.scheduleAtFixedRate(
							new DealStartCountdownTask(this), 0, 1000);

				} else {
					((BaseActivity) getActivity()).updateActions(true, false);

					footerAction.setVisibility(View.VISIBLE);

					closedDealView.setVisibility(View.GONE);
				}
			} else {

				showListFragment();
			}
		}
	}

	@Override
	public void onCreate(Bundle instanceState) {
		super.onCreate(instanceState);

		// Fill the arguments
		Bundle args = getArguments();

		// Missing ARG_NB_NIGHTS reads as 0 and missing booleans as false. fetchDeals then runs
		// before any view exists, which works since it touches no views.
		if (args != null) {

			// Parse the uri
			if (args.containsKey("uri")) {

				handleUri(args);

			} else {

				cityId = args.getInt("ARG_CITY_ID", 0);
				dealStartAt = args.getString("ARG_DEAL_START_AT");
				nights = args.getInt("ARG_NB_NIGHTS");
				cityName = args.getString("ARG_CITY_NAME");
				cityFound = args.getBoolean("ARG_CITY_FOUND");
				cityLocation = (GooglePlaceLocation) args.getSerializable("ARG_CITY_LOCATION");
				listMode = args.getBoolean("ARG_IS_LIST_MODE");
			}
		}

		// Fetch informations
		fetchDeals();
	}

	/**
	 * Setup the layout
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle instanceState) {

		View view = inflater.inflate(R.layout.fragment_deals_host, container, false);

		setHasOptionsMenu(true);

		contentFrame = (FrameLayout) view.findViewById(R.id.deal_host_content);

		if (getActivity() != null) {

			final FragmentManager mFragmentManager;

			((HomeActivity) getActivity()).addActionFilter(this);

			loadingForm = (LinearLayout) view.findViewById(R.id.layout_loading_form);
			// Keeps the form hidden when the view is recreated after its first fade.
			if (loadingHidden) loadingForm.setVisibility(View.GONE);

			pager = (ViewPager) view.findViewById(R.id.pager);

			// Create the adapter only once
			if (pagerAdapter == null) {

				// The adapter outlives view recreation, so it is built and configured only once.
				mFragmentManager = getChildFragmentManager();

				// Create the TabPagerAdapter
				pagerAdapter = new TabPagerAdapter(
						mFragmentManager, this);
				pagerAdapter.updateNights(nights);
				pagerAdapter.setCityId(cityId);
				pagerAdapter.refresh();
			}

			pager.setOffscreenPageLimit(1);
			pager.setAdapter(pagerAdapter);

			// Load the next page and the map when the user swipes to the map fragment
			pager.setOnPageChangeListener(new DealsPageChangeListener(this));

			footerAction = (TextView) view.findViewById(R.id.footer_action);
			footerAction.setOnClickListener(new FooterClickListener(this));

			remainingTimeView = (TextView) view.findViewById(R.id.tv_remainig_time);
			closedDealView = (ScrollView) view.findViewById(R.id.layout_closed_deal);
		}

		return view;
	}// onCreateView

	@Override
	public void onDestroyView() {

		// Ends ticks aimed at views being destroyed; updateActionBar in onResume starts a new
		// timer if the countdown is still running.
		if (countdownTimer != null) {

			countdownTimer.cancel();
		}

		if (getActivity() != null) {

			((BaseActivity) getActivity()).removeActionFilter(this);
			((BaseActivity) getActivity()).updateActions(false, false);
		}

		super.onDestroyView();
	}// onDestroyView

	@Override
	public void onResume() {

		if (getActivity() != null) {

			ActionBar ab = ((ActionBarActivity) getActivity()).getSupportActionBar();

			if (ab != null) {
				((BaseActivity) getActivity()).restoreActionBar();

				// Show the ActionBar
				((BaseActivity) getActivity()).setActionBarVisible(true);

				ab.setIcon(android.R.color.transparent);
			}
			updateActionBar();
		}

		super.onResume();
	}// onResume

}// DealsHostFragment
