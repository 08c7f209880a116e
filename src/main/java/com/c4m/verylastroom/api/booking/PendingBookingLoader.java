/*
 * Runs the pending 3-D Secure booking query built in BookingLoaderCallbacks.onCreateLoader and
 * returns its rows paired with the request Bundle. onLoadFinished uses that Bundle to recover the
 * deal id, the night count and the callback.
 */
package com.c4m.verylastroom.api.booking;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;

import com.c4m.verylastroom.network.util.TypedCursor;

final class PendingBookingLoader extends CursorLoader
{
    final BookingLoaderCallbacks owner;
    /**
     * The request Bundle attached to each cursor this loader returns.
     */
    final Bundle args;

    PendingBookingLoader(BookingLoaderCallbacks bookingLoaderCallbacks, Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, Bundle bundle)
    {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
        owner = bookingLoaderCallbacks;
        args = bundle;
    }

    // wraps the loaded cursor so that the request arguments reach onLoadFinished
    @Override
    public final Cursor loadInBackground()
    {
        return new TypedCursor<Bundle>(super.loadInBackground(), args);
    }
}
