/*
 * Shows one city's deals in a ListView backed by a DealCursorAdapter, fed by a CursorLoader over
 * the joined deals provider and filtered by cityId. The loader starts from a runnable posted to
 * the decor view, and each finished load swaps in the cursor and posts a jump back to the saved
 * scroll position. A Timer ticks every second and, through DealListHandler, redraws the rows
 * unless the list is scrolling. Tapping an available deal opens a DealDetailsHostFragment; a
 * change of night count or city restarts the loader.
 */
package com.c4m.verylastroom.deals;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.database.Cursor;
import android.database.StaleDataException;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.c4m.sdk.callbacks.CompletionCallback;
import com.c4m.sdk.callbacks.PositionListener;
import com.c4m.sdk.parsers.ParseResult;
import com.c4m.sdk.parsers.datamodels.CityDataModel;
import com.c4m.sdk.utils.TrackingManager;
import com.c4m.sdk.webservices.TaskManager;
import com.c4m.verylastroom.MyApplication;
import com.c4m.verylastroom.R;
import com.c4m.verylastroom.activities.BaseActivity;
import com.c4m.verylastroom.adapters.DealCursorAdapter;
import com.c4m.verylastroom.city.CityDatabase;
import com.c4m.verylastroom.database.data.provider.DealColumns;
import com.c4m.verylastroom.database.data.provider.vlrJoinProvider;

import java.util.Timer;

public final class DealListFragment extends BaseDealListFragment implements
        LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener, PositionListener {

    /**
     * onCreateLoader reads this each time it builds a loader, so it must be set before
     * restartLoader is called.
     */
    public int cityId;
    public int nights = 1;

    DealCursorAdapter adapter;
    /**
     * Must be set before the list can be tapped or scrolled, because onItemClick and
     * DealListScrollListener call it directly.
     */
    CompletionCallback selectionCallback = null;

    @SuppressLint("HandlerLeak")
    public Handler handler = new DealListHandler(this);

    /**
     * Created in onCreateView and cancelled in onDestroyView, so each view gets its own timer.
     */
    Timer refreshTimer;

    /**
     * Set by DealListScrollListener while the list moves; DealListHandler skips refreshes while it
     * is true.
     */
    boolean scrolling = false;

    public DealListFragment() {
        loaderId = R.id.loader_deals;
    }

    public final void setSelectionCallback(CompletionCallback selectionCallback) {
        this.selectionCallback = selectionCallback;
    }

    @Override
    public final void onSelected(int nightNumber) {
        // Ignored until onCreateView has built the adapter. After that, cached rows are dropped
        // and the query reruns so rows show the new night count.
        if (adapter != null) {
            nights = nightNumber;
            adapter.clearCaches();
            adapter.setNightNumber(nightNumber);
            getLoaderManager().restartLoader(loaderId, null, this);
        }
    }

    @Override
    public final void onRemoved(int id) {
        // The id passed in becomes the new city, and the loader is restarted so that
        // onCreateLoader queries with it.
        if (adapter != null) {
            cityId = id;
            adapter.clearCaches();
            getLoaderManager().restartLoader(loaderId, null, this);
        }
    }

    public final void resetCity(int id) {
        cityId = id;
        adapter.clearCaches();
        // A null cursor empties the list until the next load arrives.
        adapter.changeCursor(null);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            cityId = arguments.getInt("ARG_CITY_ID", 0);
        }

    }

    @Override
    public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // args is ignored; the query reads cityId when the loader is created. Returns null without
        // an activity or for any other loader id.
        if (getActivity() != null) {
            switch (id) {
                case R.id.loader_deals:
                    // Selects the deals rows whose city id equals cityId, ordered by their
                    // position column ascending.
                    return new android.support.v4.content.CursorLoader(
                            getActivity().getApplicationContext(),
                            vlrJoinProvider.JOIN_CONTENT_URI, vlrJoinProvider.PROJECTION,
                            "deals." + DealColumns.CITY_ID.getColumnName() + "=?",
                            new String[]{"" + cityId},
                            "deals." + DealColumns.POSITION.getColumnName() + " ASC"
                    );
                default:
                    return null;
            }
        }
        return null;
    }

	/* UI Callbacks */

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_deal_list, container, false);

        this.layoutInflater = inflater;

        listView = (ListView) view.findViewById(R.id.list_deals);
        listView.setOnItemClickListener(this);


        if (getActivity() != null) {
            FrameLayout header = new FrameLayout(getActivity()
                    .getApplicationContext());
            FrameLayout footer = new FrameLayout(getActivity()
                    .getApplicationContext());
            // 6-pixel spacers as header and footer, neither selectable; click positions are
            // offset by the header count.
            header.setLayoutParams(new ListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 6));
            footer.setLayoutParams(new ListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 6));
            listView.addHeaderView(header, null, false);
            listView.addFooterView(footer, null, false);
        }

        listView.setOnScrollListener(new DealListScrollListener(this));

        // A TimerTask runs on the timer's own thread, so DealRefreshTask only sends a message and
        // the handler does the view work. The first tick comes after one second, then one every
        // second.
        refreshTimer = new Timer();
        refreshTimer.scheduleAtFixedRate(new DealRefreshTask(this), 1000, 1000);
        adapter = new DealCursorAdapter(MyApplication.getInstance(), true, nights);
        listView.setAdapter(adapter);
        // Posted to the decor view so the loader starts after the view is attached (a decor view
        // not yet attached runs it once attached); the runnable rechecks isAdded.
        getActivity().getWindow().getDecorView().post(new DealLoaderStarter(this));

        return view;
    }

    @Override
    public final void onDestroyView() {
        if (refreshTimer != null) {
            // Stops further ticks once the list view is gone.
            refreshTimer.cancel();
        }
        super.onDestroyView();
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Runs on every tap, before the network check.
        selectionCallback.onComplete();
        if (getActivity() != null
                && TaskManager.getInstance().isNetworkAvailable()) {

            int dealID = 0;

            Cursor cursor = adapter.getCursor();
            if (cursor != null) {
                // Maps the list position to a cursor row by subtracting the header count; with one
                // header, position 1 is row 0.
                if (position >= listView.getHeaderViewsCount()
                        && position <= (listView.getCount()
                        - listView.getHeaderViewsCount()
                        - listView.getFooterViewsCount() + 1)) {
                    if (position - listView.getHeaderViewsCount() >= 0) {
                        cursor.moveToPosition(position - listView.getHeaderViewsCount());
                        dealID = cursor.getInt(cursor
                                .getColumnIndex(DealColumns.ID.getColumnName()));
                    }
                }
            }
            // dealID stays 0 unless a row was read, so the cursor is only touched here when it is
            // non-null. Sold-out deals are not opened.
            if (dealID > 0
                    && !cursor.getString(
                            cursor.getColumnIndex(DealColumns.STATUS.getColumnName()))
                            .equals("soldout")) {
                int dealPosition = cursor.getInt(
                        cursor.getColumnIndex(DealColumns.POSITION.getColumnName()));
                // Tapping the last visible row while several rows show stores one row past the
                // first visible one; with rows 4 to 8 visible and row 8 tapped, this gives 5.
                // Otherwise the first visible row is stored.
                if (position == listView.getLastVisiblePosition()
                        && listView.getFirstVisiblePosition() != listView.getLastVisiblePosition()) {
                    scrollPosition = listView.getFirstVisiblePosition() + 1;
                } else {
                    scrollPosition = listView.getFirstVisiblePosition();
                }

                Log.d("DEAL", "idItem: " + dealID);
                Log.d("DEAL", "status: " + cursor.getString(cursor.getColumnIndex(DealColumns.STATUS.getColumnName())));
                DealDetailsHostFragment fragment = new DealDetailsHostFragment();

                Bundle bundle = new Bundle();
                bundle.putInt("ARG_DEAL_ID", dealID);
                bundle.putInt("ARG_CITY_ID", cityId);
                bundle.putInt("ARG_NB_NIGHTS", nights);
                bundle.putInt("ARG_DEAL_POSITION", dealPosition);
                fragment.setArguments(bundle);

                ((BaseActivity) getActivity()).showFragment(fragment, true);
            }
        } else {
            // Reached when no activity is present or the network is reported unavailable.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.need_connexion).setTitle(R.string.connexion);
            builder.setPositiveButton(R.string.ok, new NoConnectionDialogListener(this));
            AlertDialog dialog = builder.create();
            dialog.show();
        }

    }

    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        bindCursor((Loader<Cursor>) loader, (Cursor) data);
    }

    @Override
    public final void onResume() {
        super.onResume();

        CityDatabase.getInstance();
        // Tracks a deal-list event with the city's name and id only when the lookup found the
        // city.
        ParseResult<CityDataModel> result = CityDatabase.findCityById(getActivity(), String.valueOf(cityId));
        if (result.data != null && result.data.City != null) {
            TrackingManager.getInstance(getActivity()).trackEvent("deal", "list",
                    result.data.City.name, Long.valueOf(result.data.City.id));
        }

        if (listView != null) {
            // Posted, so the jump to scrollPosition runs on a later UI pass; ScrollRestoreOnResume
            // checks isAdded again.
            listView.post(new ScrollRestoreOnResume(this));
            listView.requestFocus();
        }
    }

    @Override
    public final void bindCursor(Loader<Cursor> loader, Cursor data) {
        super.bindCursor(loader, data);
        // A StaleDataException during the swap is swallowed, which leaves the previous rows in
        // place.
        try {
            // Only an open cursor from the deals loader is swapped in; changeCursor closes the
            // previous cursor.
            if (loader != null && loader.getId() == R.id.loader_deals && data != null && !data.isClosed()) {
                adapter.changeCursor(data);
            }
        } catch (StaleDataException e) {
        }

        if (listView != null) {
            // Runs after every load, even when no cursor was swapped in.
            listView.post(new ScrollRestoreOnLoad(this));
        }
    }

}
