/*
 * Lets the user pick a destination and a night count, then opens the deals list for the local city
 * that best matches it. Typing posts a debounced city search whose results, kept to localities,
 * fill the list; an empty bar shows the current location and recent cities instead. Choosing a
 * search result fetches its place details, which fill selectedPlace and enable the search button;
 * searchPending makes onResult drop city results that arrive in the meantime. Searching resolves
 * selectedPlace to a city, opens the deals screen and adds the city to a history that onPause
 * saves and onCreateView reloads.
 */
package com.c4m.verylastroom.deals;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.c4m.sdk.callbacks.ResultCallback;
import com.c4m.sdk.parsers.ParseResult;
import com.c4m.sdk.parsers.datamodels.CitiesDataModel;
import com.c4m.sdk.parsers.datamodels.City;
import com.c4m.sdk.parsers.datamodels.CityDataModel;
import com.c4m.sdk.parsers.datamodels.GooglePlaceDetails;
import com.c4m.sdk.parsers.datamodels.GooglePlaceGeometry;
import com.c4m.sdk.parsers.datamodels.GooglePlaceLocation;
import com.c4m.sdk.parsers.datamodels.GooglePlaces;
import com.c4m.sdk.parsers.datamodels.GooglePlacesPrediction;
import com.c4m.sdk.utils.AppFlags;
import com.c4m.sdk.utils.BoundedLinkedList;
import com.c4m.sdk.utils.MiscUtils;
import com.c4m.sdk.webservices.RequestType;
import com.c4m.sdk.webservices.TaskManager;
import com.c4m.sdk.webservices.WebTask;
import com.c4m.verylastroom.R;
import com.c4m.verylastroom.activities.BaseActivity;
import com.c4m.verylastroom.adapters.SearchResultsAdapter;
import com.c4m.verylastroom.city.CityDatabase;
import com.c4m.verylastroom.recycler.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Search Fragment, where user is looking for a city
 *
 */
public class SearchFragment extends BaseDealListFragment implements TextWatcher, RadioGroup.OnCheckedChangeListener, ResultCallback {
    private Button searchButton;
    private RadioGroup nightGroup;
    private RadioButton oneNightButton, twoNightsButton, threeNightsButton, fourNightsButton;
    /**
     * These views and the adapter are package-visible because the listener classes of this package
     * read and change them directly.
     */
    RecyclerView resultsView;
    EditText searchBar;
    ImageButton clearButton;

    SearchResultsAdapter resultsAdapter;

    /**
     * Last known device position; while null, the default list has no current-location row and
     * city searches are sent without a position.
     */
    Location lastLocation = null;
    /**
     * Place the search button acts on; searchNearestCity does nothing while it is null and reads
     * its geometry, so it needs a geometry once set.
     */
    public GooglePlaceDetails selectedPlace;
    BoundedLinkedList<City> historyCities = new BoundedLinkedList<>();
    /**
     * True while a place details request is in flight; onResult then ignores city search results.
     */
    Boolean searchPending = false;
    /**
     * Set to 1 to 4 by onCheckedChanged, but handleArguments can store any integer read from the
     * uri.
     */
    private int nightCount = 1;

    // Delays the search while typing, to avoid spamming requests
    public Handler handler = new Handler();

    /**
     * Checks the button matching nightCount and unchecks the others; a value outside 1 to 4 checks
     * the one-night button. When a button becomes checked, the group also calls onCheckedChanged,
     * which rewrites nightCount and the button labels.
     */
    private void updateNightButtons() {
        switch (nightCount) {
            case 1:
                oneNightButton.setChecked(true);
                twoNightsButton.setChecked(false);
                threeNightsButton.setChecked(false);
                fourNightsButton.setChecked(false);
                break;
            case 2:
                oneNightButton.setChecked(false);
                twoNightsButton.setChecked(true);
                threeNightsButton.setChecked(false);
                fourNightsButton.setChecked(false);
                break;
            case 3:
                oneNightButton.setChecked(false);
                twoNightsButton.setChecked(false);
                threeNightsButton.setChecked(true);
                fourNightsButton.setChecked(false);
                break;
            case 4:
                oneNightButton.setChecked(false);
                twoNightsButton.setChecked(false);
                threeNightsButton.setChecked(false);
                fourNightsButton.setChecked(true);
                break;
            default:
                oneNightButton.setChecked(true);
                twoNightsButton.setChecked(false);
                threeNightsButton.setChecked(false);
                fourNightsButton.setChecked(false);
        }
    }

    /**
     * Does nothing for a null view or one not attached to a window, since there is then no window
     * token to hide the keyboard from.
     */
    void hideKeyboard(View v) {
        if (v != null && v.getWindowToken() != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    final void openResults(City city, String location, GooglePlaceLocation googlePlaceLocation) {
        // Open the deals list for the selected place
        hideKeyboard(searchBar);

        DealsHostFragment searchResults = new DealsHostFragment();
        Bundle args = new Bundle();

        // The night count sent on comes from the checked button's tag, not from nightCount, so a
        // button must be checked and its tag must parse as an integer.
        final View nightBtn = nightGroup.findViewById(nightGroup.getCheckedRadioButtonId());

        // A found city passes its id, deal start and name with ARG_CITY_FOUND true; with no city
        // the location text stands in as the name with ARG_CITY_FOUND false; with neither, only
        // the location argument below is set.
        if (city != null) {
            // FOUND CITY
            args.putInt("ARG_CITY_ID", city.id);
            args.putString("ARG_DEAL_START_AT", city.deal_start_at);
            args.putString("ARG_CITY_NAME", city.name);
            args.putInt("ARG_NB_NIGHTS", Integer.parseInt(nightBtn.getTag().toString()));
            args.putBoolean("ARG_CITY_FOUND", true);
            args.putBoolean("ARG_IS_LIST_MODE", true);
        } else if (location != null) {
            // UNKNOWN CITY (no nearest city found)
            args.putString("ARG_CITY_NAME", location);
            args.putInt("ARG_NB_NIGHTS", Integer.parseInt(nightBtn.getTag().toString()));
            args.putBoolean("ARG_CITY_FOUND", false);
            args.putBoolean("ARG_IS_LIST_MODE", true);
        }

        // Additionnal parameters
        args.putSerializable("ARG_CITY_LOCATION", googlePlaceLocation);
        searchResults.setArguments(args);

        ((BaseActivity) getActivity()).replaceFragment(searchResults, true);
    }

    /**
     * The mode decides how the row is used: 0 and 1 can be searched at once, while any other value
     * requests place details and leaves the search button disabled until onResult receives them.
     */
    final void selectPlace(GooglePlaceDetails prediction, int mode) {
        hideKeyboard(searchBar);

        selectedPlace = prediction;
        switch (mode) {
            case 0:
                // Current location, hardcoded place_id
                searchBar.setText(R.string.current_location);
                setSearchEnabled(true);
                break;
            case 1:
                // History city
                searchBar.setText(prediction.name);
                setSearchEnabled(true);
                break;
            default:
                // If a normal google city is selected, we will need details about it
                setSearchEnabled(false);
                searchBar.setText(prediction.name);

                // Marks the details request as in flight so that city results arriving before it
                // ends are ignored by onResult.
                searchPending = true;

                TaskManager.getInstance().enqueueTasks(new WebTask[]{new WebTask(this, RequestType.FETCH_PLACE_DETAILS, prediction.place_id, null)});
                break;
        }
        // setText above fires afterTextChanged, which posts a delayed city search; removing the
        // callbacks cancels it so the result list does not come back over the chosen place.
        handler.removeCallbacksAndMessages(null);
        searchBar.setSelection(searchBar.getText().length());
        resultsAdapter.clear();
        resultsAdapter.notifyDataSetChanged();
        resultsView.setVisibility(View.GONE);
    }

    final void searchCities(String filter) {
        // An empty filter shows the current-location and history list instead of sending a
        // request.
        if (TextUtils.isEmpty(filter)) {
            showDefaultList();
        } else {
            TaskManager.getInstance().enqueueTasks(new WebTask[]{new WebTask(this, RequestType.SEARCH_CITIES, filter, lastLocation)});
        }
    }

    /**
     * searchButton is null until onCreateView has run, so earlier calls do nothing.
     */
    private void setSearchEnabled(Boolean flag) {
        if (searchButton != null) {
            if (flag) {
                searchButton.setEnabled(true);
                searchButton.setTextColor(getResources().getColor(R.color.white));
            } else {
                searchButton.setEnabled(false);
                searchButton.setTextColor(getResources().getColor(R.color.font_light_gray));
            }
        }
    }

    /**
     * Rebuilds the list from local data only. For example, with a known location and two history
     * cities it shows three rows: current location first, then the history cities in list order.
     * With neither, the list is empty but still shown.
     */
    final void showDefaultList() {
        List<GooglePlaceDetails> predictions = new ArrayList<>();

        // current location
        if (lastLocation != null) {
            GooglePlaceDetails temp = new GooglePlaceDetails();
            temp.place_id = "0";
            temp.geometry = new GooglePlaceGeometry(lastLocation);
            temp.name = getString(R.string.current_location);
            predictions.add(temp);
        }

        // history utilise la structure BoundedLinkedList
        if (historyCities.size() > 0) {
            // History rows carry only a name and coordinates, so choosing one needs no details
            // request.
            for (City history : historyCities) {
                GooglePlaceDetails temp = new GooglePlaceDetails();
                temp.name = history.name;
                temp.geometry = new GooglePlaceGeometry(history.latitude, history.longitude);
                temp.place_id = "1";
                predictions.add(temp);
            }
        }

        resultsAdapter.setItems(predictions);
        resultsView.setVisibility(View.VISIBLE);

    }

    public final void setLastLocation(Location lastLocation) {
        this.lastLocation = lastLocation;
    }

    /*
    * Entry point to open a city with specific args
    * */
    @Override
    public final void onNewArguments(Bundle args) {
        handleArguments(args);
    }

    /**
     * Reads a city from the "uri" argument. "city_id" wins over "id", and only with "city_id" is
     * "nb_night" honoured, when it is an integer.
     */
    private void handleArguments(Bundle args) {
        // Example: a uri ending in "?city_id=12&nb_night=3" selects city 12 with three nights,
        // while "?id=12&nb_night=3" selects city 12 and leaves the night count as it was.
        if (args == null || args.isEmpty() || !args.containsKey("uri")) {
            return;
        }

        final Uri uri = Uri.parse(args.getString("uri"));
        String id;

        // Accepte "city_id" ou "id"
        if (uri.getQueryParameterNames().contains("city_id")) {
            id = uri.getQueryParameter("city_id");

            // Check for nightCount; one that is not a number leaves it as it is
            if (uri.getQueryParameterNames().contains("nb_night")) {
                try {
                    nightCount = Integer.parseInt(uri.getQueryParameter("nb_night"));
                    updateNightButtons();
                } catch (NumberFormatException e) {
                }
            }
        } else {
            id = uri.getQueryParameter("id");
        }

        // Supprime les arguments une fois récupéré l'id.
        args.remove("uri");

        // The uri argument has been removed by now, so handling the same bundle again returns at
        // once. A blank id only empties the search bar.
        if (!MiscUtils.isNotBlank(id)) {
            // If we init the search Fragment, do not erase the searchBar
            if (searchBar != null) {
                searchBar.setText("");
            }
        } else {

            CityDatabase.getInstance();
            ParseResult result = CityDatabase.findCityById(getActivity(), id);

            // An id that is not in the city database leaves selectedPlace unchanged.
            if (result.data == null || ((CityDataModel) result.data).City == null) {
                return;
            }

            City city = ((CityDataModel) result.data).City;

            // The prediction has coordinates but no place_id, so searchNearestCity can use it
            // directly; onResume later writes its name into the search bar.
            GooglePlaceDetails prediction = new GooglePlaceDetails();
            GooglePlaceGeometry geometry = new GooglePlaceGeometry(city.latitude, city.longitude);
            prediction.geometry = geometry;
            prediction.name = city.name;

            hideKeyboard(searchBar);
            selectedPlace = prediction;
        }
    }

    /*
    * Persist logic
    * */
    private void loadHistory() {
        // Cleared first so that a recreated view does not add the stored cities twice.
        historyCities.clear();

        String historyIdsString = getActivity().getSharedPreferences(AppFlags.PREFS_NAME, Context.MODE_PRIVATE).getString("PREFS_HISTORY_IDS", null);

        if (historyIdsString != null) {
            // The stored value holds city ids joined by ":", as written by onPause, for example
            // "12:7:30" for three cities.
            String[] ids = historyIdsString.split(":");
            CityDatabase.getInstance();
            ParseResult result = CityDatabase.findCitiesByIds(getActivity(), ids);

            for (City city : ((CitiesDataModel) result.data).City) {
                historyCities.add(city);
            }
        }
    }

    final void searchNearestCity() {
        if (selectedPlace != null) {
            // On géo localise la ville via GooglePlaceObject
            CityDatabase.getInstance();
            // A result code of 0 is treated as success below; any other code leaves the screen as
            // it is.
            ParseResult result = CityDatabase.findCitiesNear(getActivity(), selectedPlace.geometry.location, 5000);

            // On cherche SA ville
            if (result.code == 0) {
                CitiesDataModel citiesDataModel = (CitiesDataModel) result.data;

                if (citiesDataModel.City != null && citiesDataModel.City.size() > 0) {
                    // Sort cities
                    Collections.sort(citiesDataModel.City, new SelectedPlaceComparator(this));

                    // After sorting, the first city is the one with the most deals, and the
                    // nearest among cities with equal deal counts.
                    City city = citiesDataModel.City.get(0);
                    // FOUND
                    openResults(city, null, new GooglePlaceLocation(city.latitude, city.longitude));
                    // Added after the deals screen is opened, so the city goes into the history
                    // that onPause saves.
                    historyCities.add(city);
                } else {
                    // UNKNOWN
                    openResults(null, selectedPlace.name, selectedPlace.geometry.location);
                }
            }
        }
    }

    /*
    * Acces api logic
    * */
    @Override
    public final void onResult(int errorCode, WebTask task) {
        // Results can arrive after the user has left, so nothing is touched once the activity is
        // gone or finishing.
        if (getActivity() == null || getActivity().isFinishing()) {
            // Activity is closed during network call
            return;
        }

        // A place details request that has ended, answered or not, no longer holds the search.
        if (task.type == RequestType.FETCH_PLACE_DETAILS && errorCode != 1) {
            searchPending = false;
        }

        // 3: cancelled request, 0: success
        if (isAdded() && errorCode != 3) {
            // Only results with a non-empty search bar and a payload whose code is 0 are used; the
            // answer itself is read from task.error.data.
            if (!TextUtils.isEmpty(searchBar.getText()) && task.error != null && task.error.data != null && task.error.code == 0) {
                // City results are dropped while a details request is pending, so a late answer
                // cannot reopen the list over the chosen place.
                if (task.type == RequestType.SEARCH_CITIES && task.error.data instanceof GooglePlaces && !searchPending) {
                    List<GooglePlacesPrediction> predictions = ((GooglePlaces) task.error.data).predictions;

                    if (predictions == null || predictions.size() <= 0) {
                        showDefaultList();
                    } else {
                        List<GooglePlaceDetails> places = new ArrayList<>();

                        for (GooglePlacesPrediction prediction : predictions) {
                            if (prediction.types == null || !prediction.types.contains("locality")) {
                                // We try to filter the results, to keep only 'locality' (ie: cities)
                                continue;
                            }

                            GooglePlaceDetails temp = new GooglePlaceDetails();
                            temp.name = prediction.description;
                            temp.place_id = prediction.place_id;
                            places.add(temp);
                        }

                        // If no prediction is a locality, the default list is shown rather than an
                        // empty one.
                        if (places.size() > 0) {
                            resultsView.setVisibility(View.VISIBLE);
                            resultsAdapter.setItems(places);
                        } else {
                            showDefaultList();
                        }
                    }
                } else if (task.type == RequestType.FETCH_PLACE_DETAILS && task.error.data instanceof GooglePlaceDetails) {
                    // The fetched details replace the bare prediction and give searchNearestCity
                    // the geometry it needs.
                    selectedPlace = ((GooglePlaceDetails) task.error.data);
                    searchPending = false;
                    setSearchEnabled(true);
                }
            }
        }
    }

    /*
    * Edit callback
    * */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Empty text shows the local default list at once; any other text only schedules a search.
        if (TextUtils.isEmpty(editable)) {
            showDefaultList();
            clearButton.setVisibility(View.GONE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
            // Each change cancels the search still waiting and posts a new one 100 ms later, so
            // fast typing sends one request for the final text rather than one per key.
            handler.removeCallbacksAndMessages(null);
            // The runnable keeps the Editable itself, so it searches whatever text the bar holds
            // when it runs, not the text at the moment of posting.
            handler.postDelayed(new SearchTextRunnable(this, editable), 100);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /*
    * Night selection callback
    * */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Any id other than the four night buttons counts as one night.
        switch (checkedId) {
            case R.id.check1:
                this.nightCount = 1;
                break;
            case R.id.check2:
                this.nightCount = 2;
                break;
            case R.id.check3:
                this.nightCount = 3;
                break;
            case R.id.check4:
                this.nightCount = 4;
                break;
            default:
                this.nightCount = 1;
        }
        // The checked button shows the full plural label for its count, and the others show only
        // their digit; for example, checking the second button gives "1", the two-night label, "3"
        // and "4".
        oneNightButton.setText(checkedId == oneNightButton.getId() ? getResources().getQuantityString(R.plurals.xxx_nights, 1, 1) : "1");
        twoNightsButton.setText(checkedId == twoNightsButton.getId() ? getResources().getQuantityString(R.plurals.xxx_nights, 2, 2) : "2");
        threeNightsButton.setText(checkedId == threeNightsButton.getId() ? getResources().getQuantityString(R.plurals.xxx_nights, 3, 3) : "3");
        fourNightsButton.setText(checkedId == fourNightsButton.getId() ? getResources().getQuantityString(R.plurals.xxx_nights, 4, 4) : "4");
    }


    /*
    * Others
    * */

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_search, container, false);
        this.layoutInflater = inflater;

        resultsView = (RecyclerView) rootView.findViewById(R.id.search_recycler_view);
        resultsView.setHasFixedSize(false);

        // use a linear layout manager
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        resultsView.setLayoutManager(layoutManager);

        // specify an adapter
        ArrayList<GooglePlaceDetails> dataSet = new ArrayList<>();
        resultsAdapter = new SearchResultsAdapter(dataSet);
        resultsView.setAdapter(resultsAdapter);
        resultsView.setItemAnimator(new android.support.v7.widget.DefaultItemAnimator());

        // Row taps go to SearchResultClickListener, which passes each row's type to selectPlace as
        // its mode.
        resultsView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new SearchResultClickListener(this)));

        searchBar = (EditText) rootView.findViewById(R.id.search_bar);


        searchButton = (Button) rootView.findViewById(R.id.searchBtn);

        ImageButton backButton = (ImageButton) rootView.findViewById(R.id.backBtn);
        clearButton = (ImageButton) rootView.findViewById(R.id.clearBtn);

        // The search button starts disabled unless a place is already selected, for example one
        // kept from an earlier view.
        if (selectedPlace == null) {
            setSearchEnabled(false);
        }

        clearButton.setOnClickListener(new ClearClickListener(this));

        searchButton.setOnClickListener(new SearchClickListener(this));

        searchBar.addTextChangedListener(this);
        searchBar.setOnEditorActionListener(new SearchEditorActionListener(this));

        backButton.setOnClickListener(new BackClickListener(this));

        // Select nights
        nightGroup = (RadioGroup) rootView.findViewById(R.id.nightSelection);
        oneNightButton = (RadioButton) rootView.findViewById(R.id.check1);
        twoNightsButton = (RadioButton) rootView.findViewById(R.id.check2);
        threeNightsButton = (RadioButton) rootView.findViewById(R.id.check3);
        fourNightsButton = (RadioButton) rootView.findViewById(R.id.check4);
        // The night buttons are bound before handleArguments runs, because it can call
        // updateNightButtons, which uses them.
        nightGroup.setOnCheckedChangeListener(this);

        // Reloads the recent cities that onPause saved.
        loadHistory();

        // Check for arguments
        handleArguments(this.getArguments());

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // On persist les dernieres search
        if (getActivity() != null) {
            hideKeyboard(searchBar);

            // History ids are joined with ":" in list order, for example ids 12 and 7 give "12:7",
            // the form that loadHistory splits.
            SharedPreferences settings = getActivity().getSharedPreferences(AppFlags.PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();

            StringBuilder builder = new StringBuilder();
            for (int i = 0, len = historyCities.size(); i < len; i++) {
                builder.append(historyCities.get(i).id);

                if (i < len - 1) {
                    builder.append(":");
                }
            }

            editor.putString("PREFS_HISTORY_IDS", builder.toString());
            editor.apply();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        // The action bar is set up only while the activity exists and is not finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            ActionBar actionBar = ((ActionBarActivity)getActivity()).getSupportActionBar();
            ((BaseActivity) getActivity()).setDrawerEnabled(false);
            ((BaseActivity) getActivity()).resetActionBar();

            actionBar.show();

            actionBar.setTitle(getString(R.string.findHotel));
            actionBar.setSubtitle(null);
        }

        super.onResume();

        // The search bar takes focus on every resume.
        searchBar.requestFocus();

        if (TextUtils.isEmpty(searchBar.getText())) {
            showDefaultList();
        } else {
            // Move cursor to end
            searchBar.setSelection(searchBar.getText().length());
            resultsView.setVisibility(View.GONE);
        }

        // Drops any search still queued by text changes made before resuming.
        handler.removeCallbacksAndMessages(null);

        //  Display software keyboard
        if (getArguments() != null && getArguments().containsKey("Vlr:AutoFocus")) {
            // AutoFocus forces the keyboard open once; clearing all arguments afterwards stops
            // later resumes from doing it again.
            if (getArguments().getBoolean("Vlr:AutoFocus", false)) {
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
            getArguments().clear();
        }

        if (selectedPlace != null) {
            // This setText posts a delayed search; the callback removal below cancels it, and the
            // list is emptied and hidden so the chosen place stays on its own.
            searchBar.setText(selectedPlace.name);
            searchBar.setSelection(searchBar.getText().length());
            handler.removeCallbacksAndMessages(null);
            resultsAdapter.clear();
            resultsAdapter.notifyDataSetChanged();
            resultsView.setVisibility(View.GONE);
        }

        // Restores the checked night button from nightCount, which may have been changed by the
        // uri arguments.
        updateNightButtons();
    }
}
