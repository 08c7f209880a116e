/*
 * Lists the best deals: a Loader queries the joined deals provider for the IDs held in dealIds,
 * ordered by deal position, and bindCursor either swaps the result into the adapter or shows the
 * empty view. onResume loads the IDs saved in shared preferences and enqueues a FETCH_BEST_DEALS
 * web task. onResult saves the returned IDs and calls reloadLoader, which runs onCreateLoader
 * again with them. A one-second Timer sends messages to handler, which reloads when the adapter
 * has no open cursor and refreshes the rows while the list is idle. Tapping a deal that is not
 * sold out opens its details and saves the scroll position for restoreScrollPosition.
 */
package com.c4m.verylastroom.deals;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.StaleDataException;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.c4m.sdk.callbacks.ResultCallback;
import com.c4m.sdk.parsers.datamodels.Deal;
import com.c4m.sdk.parsers.datamodels.DealsDataModel;
import com.c4m.sdk.utils.AppFlags;
import com.c4m.sdk.webservices.RequestType;
import com.c4m.sdk.webservices.TaskManager;
import com.c4m.sdk.webservices.WebTask;
import com.c4m.verylastroom.MyApplication;
import com.c4m.verylastroom.R;
import com.c4m.verylastroom.SplashTaskListener;
import com.c4m.verylastroom.activities.BaseActivity;
import com.c4m.verylastroom.adapters.DealCursorAdapter;
import com.c4m.verylastroom.database.data.provider.DealColumns;
import com.c4m.verylastroom.database.data.provider.vlrJoinProvider;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.Timer;

/**
 * Shows the best-deals list. The deal IDs come from shared preferences and from the FETCH_BEST_DEALS web
 * result, and are turned into a loader query on the joined deals provider.
 */
final public class BestDealsFragment
    extends BaseDealListFragment
    implements LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener, ResultCallback
{
    private View            searchBar;
    private ProgressBar     progressBar;
    /**
     * Deal IDs that drive the loader query. It starts empty, is replaced from shared preferences
     * in onResume and from the web result in onResult, and is set to null when that result has no
     * deal list, which makes onCreateLoader show the empty view.
     */
    private JsonArray       dealIds      = new JsonArray();
    private LinearLayout    emptyView    = null;
    DealCursorAdapter       adapter;
    /**
     * Built in a field initializer, so it delivers the timer's messages on the thread that created
     * this fragment; BestDealsHandler reads adapter and scrolling from here.
     */
    @SuppressLint("HandlerLeak") public
    Handler                 handler      = new BestDealsHandler( this );
    /**
     * True while the list is touch-scrolled or flung; ScrollStateListener sets it so that the
     * handler skips refreshes during a scroll.
     */
    boolean                 scrolling    = false;
    /**
     * Created in onCreateView and cancelled in onDestroyView; its task fires once a second.
     */
    Timer                   refreshTimer;
    //==================================================================================
    // Constructor
    //==================================================================================
    public BestDealsFragment() { super(); loaderId = R.id.loader_best_deals; }

    /**
     * Builds one SQL placeholder per deal ID for the IN clause. For example, 3 IDs give "?,?,?",
     * with a capacity of 2*3-1 = 5 characters. Null or empty input still yields a single "?", but
     * onCreateLoader only calls this with at least one ID.
     */
    private static String buildPlaceholders( JsonArray dealIds )
    {
        String placeholders = "?";

        if( dealIds != null
        &&  dealIds.size() > 0 )
        {
            int size = dealIds.size();
            int capacity = ( ( size * 2 ) - 1 );
            StringBuilder sb = new StringBuilder( capacity );
            sb.append( "?" );

            for( int i = 1; i < size; i++ )
            { sb.append( ",?" ); }

            placeholders = sb.toString();
        }

        return placeholders;
    }

    /**
     * Shows the empty view in place of the list. When the empty view is already visible nothing
     * changes, so repeated calls leave both views as they are.
     */
    private void showEmptyView()
    {
        if( emptyView.getVisibility() == View.GONE ||
                emptyView.getVisibility() == View.INVISIBLE )
        {
            emptyView.setVisibility( View.VISIBLE );
            listView.setVisibility( View.GONE   );
        }
    }

    /**
     * Restarts the best-deals loader so that onCreateLoader runs again with the current dealIds.
     * When no loader exists yet, it posts InitLoaderRunnable to a Handler on the calling thread,
     * so the init happens on a later pass of the message loop, after the current callback returns.
     */
    final void reloadLoader()
    {
        if( isAdded() )
        {
            // Returns null until initLoader has created this id, for example on the first call
            // from onCreateView or after DestroyLoaderRunnable has run.
            Loader loader = getLoaderManager().getLoader( loaderId );
            if( loader == null )
            {
                if( isAdded() )
                { new Handler().post( new InitLoaderRunnable( this ) ); }
            }
            else
            {
                if( isAdded() )
                { getLoaderManager().restartLoader( loaderId, null, this ); }
            }
        }
    }

    /**
     * Converts the deal IDs, in the same order, into the selection arguments that fill the
     * placeholders; for example, [12,34] gives {"12","34"}.
     */
    private static String[] toStringArray( JsonArray dealIds )
    {
        int    dealsCount = 0;
        String array[]    = null;

        dealsCount = dealIds.size();

        if( dealIds != null )
        {
            array = new String[ dealsCount ];

            for( int i = 0; i < dealsCount; i++ )
            { array[ i ] = dealIds.get( i ).getAsString(); }
        }

        return array;
    }

    /**
     * Restores the saved scroll position once the ListView is ready to be used.
     */
    private void restoreScrollPosition()
    {
        // Posting to the list runs the restore after work already queued on the UI thread, such as
        // pending layout. RestoreScrollRunnable then applies scrollPosition only when the loader
        // and an open cursor exist.
        if( ( listView != null ) && isAdded() ) {
            listView.post( new RestoreScrollRunnable( this ) );
        }
    }

    //==================================================================================
    // onCreateView
    //==================================================================================

    @Override
    public final View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        // Inflates the layout, wires clicks and scroll tracking, starts the refresh timer and sets
        // an empty adapter. reloadLoader comes last, so adapter already exists when bindCursor
        // runs.
        final View root = inflater.inflate( R.layout.fragment_best_deals_list, container, false );
        this.layoutInflater = inflater;

        emptyView     = ( LinearLayout ) root.findViewById( R.id.empty_best_deals_view );
        progressBar   = ( ProgressBar  ) root.findViewById( R.id.progressBar_action_bar  );
        searchBar     = root.findViewById( R.id.search_bar   );

        // Tapping the search bar switches the host HomeActivity to its first tab.
        searchBar.setOnClickListener( new HomeClickListener( this ) );

        listView = ( ListView ) root.findViewById( R.id.list_deals );
        listView.setOnItemClickListener( this );

        if( ( getActivity() != null ) && isAdded() )
        {
            final FrameLayout headerView = new FrameLayout( getActivity().getApplicationContext() );
            final FrameLayout footerView = new FrameLayout( getActivity().getApplicationContext() );
            // 6-pixel spacer rows as header and footer; one header is counted when clicks are
            // mapped to cursor rows.
            headerView.setLayoutParams( new AbsListView.LayoutParams( AbsListView.LayoutParams.MATCH_PARENT, 6 ) );
            footerView.setLayoutParams( new AbsListView.LayoutParams( AbsListView.LayoutParams.MATCH_PARENT, 6 ) );
            // The spacers are added as not selectable, so taps on them do not reach onItemClick.
            listView.addHeaderView( headerView, null, false );
            listView.addFooterView(footerView,null,false);
        }

        listView.setOnScrollListener( new ScrollStateListener( this ) );

        refreshTimer = new Timer();
        // The first tick comes after one second and then one every second; each tick sends message
        // 1 to handler while the fragment is added.
        refreshTimer.scheduleAtFixedRate( new RefreshTimerTask( this ), 1000L, 1000L );

        adapter = new DealCursorAdapter( MyApplication.getInstance(), false, 1 );
        listView.setAdapter( adapter );

        reloadLoader();

        return root;
    }

    /**
     * Builds the best-deals query: rows of the join provider whose deals ID column is IN the
     * placeholders, with the IDs as arguments, ordered by deals POSITION ascending. Every other
     * case falls through to the empty view and a null loader: no activity, another loader id, or
     * null or empty dealIds.
     */
    @Override
    public final Loader< Cursor > onCreateLoader( int id, Bundle args )
    {
        if( getActivity() != null )
        {
            switch( id )
            {
                case R.id.loader_best_deals:
                {
                    if( ( dealIds != null ) && ( dealIds.size() > 0 ) )
                    {
                        final String selection =
                                "deals." + DealColumns.ID.getColumnName()
                                        + " IN (" + buildPlaceholders( dealIds ) + ")";
                        final String sortOrder =
                                "deals." + DealColumns.POSITION.getColumnName() + " ASC";

                        return new CursorLoader
                                (
                                        getActivity().getApplicationContext(),
                                        vlrJoinProvider.JOIN_CONTENT_URI,
                                        vlrJoinProvider.PROJECTION,
                                        selection,
                                        toStringArray( dealIds ),
                                        sortOrder
                                );
                    }
                } break;
                default:
                    break;
            }
        }

        // No deal IDs to query: show the empty view and drop the loader
        showEmptyView();
        // The loader is destroyed on a later pass of the message loop rather than inside this
        // callback; DestroyLoaderRunnable checks isAdded again when it runs.
        if( isAdded() )
        { new Handler().post( new DestroyLoaderRunnable( this ) ); }

        return null;
    }
    //==================================================================================
    // bindCursor
    //==================================================================================
    @Override
    public final void bindCursor( Loader< Cursor > loader, Cursor cursor )
    {
        // The base class handles the cursor first. After that, and only while the activity is live
        // and the fragment is added, the list shows either a non-empty cursor or the empty view.
        super.bindCursor( loader, cursor );

        if( ( getActivity() != null ) && !getActivity().isFinishing() && isAdded() )
        {
            try
            {
                // A cursor is shown only for this loader id, and only when it is open and has at
                // least one row.
                if( ( loader != null                        ) &&
                        ( loader.getId() == R.id.loader_best_deals ) &&
                        ( cursor != null                    ) &&
                        !cursor.isClosed()                    &&
                        ( cursor.getCount() > 0             ) )
                {
                    // Saves the scroll position before the swap. A first visible position of 0
                    // leaves any earlier saved position in place, so a reload that happens at the
                    // top does not erase the position to restore.
                    if( listView.getFirstVisiblePosition() > 0 )
                    { scrollPosition = listView.getFirstVisiblePosition(); }

                    adapter.swapCursor( cursor );
                    if( emptyView.getVisibility() == View.VISIBLE )
                    {
                        emptyView.setVisibility( View.GONE  );
                        listView.setVisibility( View.VISIBLE );
                    }
                }
                else
                {
                    // Only a null or closed cursor is cleared from the adapter. An open cursor
                    // with no rows is not swapped in, so the adapter keeps its previous cursor
                    // behind the empty view.
                    if( ( adapter != null ) &&
                            ( ( cursor == null ) ||
                                    cursor.isClosed() ) )
                    { adapter.swapCursor( null ); }

                    showEmptyView();
                }
            }
            catch( StaleDataException e )
            {
            }
            // Runs after either branch, including when the StaleDataException above was caught and
            // ignored.
            restoreScrollPosition();
        }
    }
    //==================================================================================
    // onItemClick
    //==================================================================================
    @Override
    public final void onItemClick( AdapterView< ? > adapterView, View view, int position, long id )
    {
        // Opens the clicked deal when there is an activity and the network is up; otherwise it
        // shows a connection-needed dialog. idItem stays 0 when the row cannot be read, and a
        // value of 0 blocks navigation.
        int           idItem    = 0;
        Cursor        cursor    = null;

        if( ( getActivity() != null ) &&
                TaskManager.getInstance().isNetworkAvailable() )
        {
            cursor = adapter.getCursor();

            // Read the deal ID of the clicked row, skipping the header
            if( ( cursor != null )
                    && !cursor.isClosed()
                    && ( position >= listView.getHeaderViewsCount() )
                    && ( position <= ( listView.getCount() -
                    listView.getHeaderViewsCount() -
                    listView.getFooterViewsCount() + 1 ) )
                    && ((position - listView.getHeaderViewsCount()) >= 0) )
            {
                // List positions count the header row, so with one header, position 1 maps to
                // cursor row 0.
                cursor.moveToPosition( position - listView.getHeaderViewsCount() );
                idItem    = cursor.getInt( cursor.getColumnIndex( DealColumns.ID.getColumnName() ) );
            }

            // Deals whose status is "soldout" are not opened.
            if( ( idItem > 0 ) &&
                    !cursor.isClosed() &&
                    !cursor.getString( cursor.getColumnIndex( DealColumns.STATUS.getColumnName() ) ).equals("soldout") )
            {
                final int dealPosition = cursor.getInt( cursor.getColumnIndex( DealColumns.POSITION.getColumnName() ) );

                // When the tapped row is the last visible one and more than one row is visible,
                // the saved position is one past the first visible row. For example, with first 3
                // and last 7, a tap on 7 saves 4. Otherwise the first visible row is saved.
                scrollPosition = ( ( position == listView.getLastVisiblePosition() )
                        && ( listView.getFirstVisiblePosition() != listView.getLastVisiblePosition() ) )
                        ? ( listView.getFirstVisiblePosition() + 1 ) :
                        listView.getFirstVisiblePosition();

                Log.d("DEAL", "idItem: " + idItem);
                Log.d("DEAL", "status: " + cursor.getString( cursor.getColumnIndex( DealColumns.STATUS.getColumnName() ) ));
                final DealDetailsHostFragment dealDetailsHostFragment = new DealDetailsHostFragment();
                final Bundle                  bundle                  = new Bundle();
                // The details fragment receives the deal ID and its list position, with a city of
                // 0 and one night.
                bundle.putInt( "ARG_DEAL_ID"       , idItem               );
                bundle.putInt( "ARG_CITY_ID"       , 0                    );
                bundle.putInt( "ARG_NB_NIGHTS"     , 1                    );
                bundle.putInt( "ARG_DEAL_POSITION" , dealPosition         );
                dealDetailsHostFragment.setArguments( bundle );
                ((BaseActivity) getActivity()).replaceFragment( dealDetailsHostFragment, true );
            }
        }
        else
        {
            // Reached when there is no network or no activity; the OK button only closes the
            // dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
            builder.setMessage( R.string.need_connexion )
                    .setTitle( R.string.connexion );
            builder.setPositiveButton( R.string.ok, new NoOpDialogListener( this ) );
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }
    //==================================================================================
    // onResult
    //==================================================================================
    @Override
    public final void onResult( int resultCode, WebTask webTask )
    {
        // Handles web task results. Result code 1 shows the progress bar and any other code hides
        // it. Code 3 shows the empty view. For other codes, a DealsDataModel found in
        // webTask.error.data is saved, and its IDs are loaded.
        if( ( getActivity() != null ) && isAdded() )
        {
            progressBar.setVisibility( ( resultCode == 1 ) ?
                    View.VISIBLE :
                    View.GONE );

            // Result code 3: nothing to show
            if( resultCode == 3 )
            { showEmptyView(); }
            else
            {
                if( ( webTask.error != null ) &&
                        ( webTask.error.data != null ) &&
                        ( webTask.error.data instanceof DealsDataModel ) )
                {
                    DealsDataModel deals = ( DealsDataModel ) webTask.error.data;

                    if( deals.Deal != null )
                    {
                        SharedPreferences prefs =
                                getActivity().getSharedPreferences( AppFlags.PREFS_NAME, Context
                                        .MODE_PRIVATE );
                        SharedPreferences.Editor editor = prefs.edit();
                        JsonArray deal_id_pref = new JsonArray();

                        if( deals != null && deals.Deal.size() > 0 )
                        {
                            for( Deal deal : deals.Deal )
                            { deal_id_pref.add( new JsonPrimitive( Integer.valueOf( deal.id ) ) ); }
                            // The IDs are stored as a JSON array string; for example, deals 12 and
                            // 34 give "[12,34]". An empty deal list removes the key instead, so
                            // onResume then reads the default "[]".
                            editor.putString( "PREFS_BEST_DEALS_IDS", deal_id_pref.toString() );
                        }
                        else { editor.remove( "PREFS_BEST_DEALS_IDS" ); }

                        editor.apply();

                        // dealIds gets a fresh array holding the IDs just saved, so the next query
                        // matches the stored preference.
                        this.dealIds = new JsonArray();
                        this.dealIds.addAll( deal_id_pref );
                    }
                    else dealIds = null;

                    // With dealIds null or empty, onCreateLoader shows the empty view and destroys
                    // the loader instead of querying.
                    reloadLoader();
                }
            }
        }
    }
    //==================================================================================
    // onResume
    //==================================================================================
    @Override
    public final void onResume()
    {
        // Sets up the action bar with the logo only and the drawer disabled, and asks for a deals
        // refresh if the data is stale. It then loads the saved best-deal IDs and enqueues
        // FETCH_BEST_DEALS.
        if( ( getActivity() != null ) && !getActivity().isFinishing() )
        {
            ActionBarActivity actionBarActivity = ( ActionBarActivity ) getActivity();
            ActionBar         actionBar         = actionBarActivity.getSupportActionBar();
            ( ( BaseActivity ) getActivity() ).setDrawerEnabled( false );
            ( ( BaseActivity ) getActivity() ).resetToolbar    (        );
            actionBar.setIcon( R.drawable.logo_vlr_white );
            actionBar.setTitle( "" );
            actionBar.setSubtitle( null );
        }

        if( ( ( getActivity() != null )     ) &&
                ( !getActivity().isFinishing()  ) &&
                ( isAdded()                     ) )
        { new SplashTaskListener( getActivity() ).loadDataIfStale( AppFlags.DEALS_DATA_TYPE ); }

        final SharedPreferences prefs  = getActivity().getSharedPreferences( AppFlags.PREFS_NAME, Context.MODE_PRIVATE );
        final JsonParser parser        = new JsonParser();
        // Parses the JSON string written by onResult; a missing key gives "[]", an empty list.
        // onResume does not restart the loader itself, so these IDs are used on the next loader
        // run.
        final JsonArray  deal_id_pref  = parser.parse( prefs.getString( "PREFS_BEST_DEALS_IDS", "[]" ) ).getAsJsonArray();
        dealIds        = deal_id_pref;

        final WebTask task = new WebTask
                (
                        this,
                        RequestType.FETCH_BEST_DEALS,
                        null,
                        null
                );
        // This fragment is the task's callback, so the task's outcome arrives in onResult.
        TaskManager.getInstance().enqueueTasks( new WebTask[]{ task } );

        super.onResume();

        restoreScrollPosition();
    }
    //==================================================================================
    // Loader callbacks
    //==================================================================================
    @Override
    public final void onLoadFinished( Loader loader, Object data )
    {
        // The raw LoaderCallbacks interface passes data as an Object; here it is the Cursor
        // produced by the CursorLoader.
        bindCursor( loader, ( Cursor ) data );
    }

    @Override
    public final void onLoaderReset( Loader loader )
    {
        super.onLoaderReset( loader );
    }

    /**
     * Cancelling the timer stops the once-a-second messages to handler; onCreateView starts a new
     * Timer for a new view.
     */
    @Override
    public final void onDestroyView()
    {
        if( refreshTimer != null )
        {
            refreshTimer.cancel();
        }
        super.onDestroyView();
    }
}
