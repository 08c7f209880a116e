/*
 * Base list fragment that ties a Loader to cursor binding and restarts that loader when a web
 * request reports back. Finished loads are cast to Cursor and handed to bindCursor, which is an
 * empty hook here. The loader under loaderId is destroyed with the view. As shown, onCreateLoader
 * returns null and accepts rejects every result type.
 */
package com.c4m.verylastroom.deals;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.widget.ListView;

import com.c4m.sdk.callbacks.IntFilter;
import com.c4m.sdk.callbacks.ResultCallback;
import com.c4m.sdk.webservices.WebTask;
import com.c4m.verylastroom.R;

public class BaseDealListFragment extends BaseFragment implements LoaderCallbacks, IntFilter, ResultCallback
{
	protected ListView listView;
	protected LayoutInflater layoutInflater;
	protected int pageNumber = 0;

	/**
	 * Placeholder id until a different one is assigned; onDestroyView and onResult both act on
	 * whatever id is stored here at that moment.
	 */
	protected int loaderId = R.id.loader_none;

	@Override
	public final boolean accepts(int resultType)
	{
		return false;
	}

	public void bindCursor(Loader<Cursor> loader, Cursor c)
	{
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
		return null;
	}

	@Override
	public void onDestroyView()
	{
		// Destroys the loader before the view goes away, so no later load result is delivered to
		// views that no longer exist.
		getLoaderManager().destroyLoader(loaderId);
		super.onDestroyView();
	}

	@Override
	public void onLoaderReset(Loader loader)
	{
	}

	@Override
	public void onLoadFinished(Loader loader, Object data)
	{
		// A non-Cursor result would throw ClassCastException here.
		bindCursor(loader, (Cursor) data);
	}

	/**
	 * Skips the restart when the fragment has no activity or resultCode is 1; any other code
	 * restarts loaderId with null args, which reruns onCreateLoader.
	 */
	@Override
	public void onResult(int resultCode, WebTask task)
	{
		// reload the list once a request has completed
		if (getActivity() != null && resultCode != 1)
			getLoaderManager().restartLoader(loaderId, null, this);
		return;
	}
}
