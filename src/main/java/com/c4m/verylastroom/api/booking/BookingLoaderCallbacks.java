/*
 * Looks up bookings in the local bookings table through a support-library Loader and hands the
 * matching Booking, or null, to a ResultCallback. Each request method packs a BookingRequestId,
 * the callback and any filter values into a Bundle, then starts the single loader id
 * R.id.loader_booking. onCreateLoader turns the request id into a LIKE query on the stored booking
 * JSON, and the loader returns a TypedCursor carrying that Bundle. onLoadFinished reads the
 * request back, scans the rows as Booking JSON, calls the callback and destroys the loader.
 */
package com.c4m.verylastroom.api.booking;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;

import com.c4m.sdk.parsers.datamodels.Booking;
import com.c4m.sdk.parsers.datamodels.Deal;
import com.c4m.sdk.utils.MiscUtils;
import com.c4m.verylastroom.R;
import com.c4m.verylastroom.network.util.ResultCallback;
import com.c4m.verylastroom.network.util.TypedCursor;
import com.c4m.verylastroom.database.data.provider.BookingColumn;
import com.c4m.verylastroom.database.data.provider.BookingTable;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class BookingLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

	private LoaderManager loaderManager;
	private Context context;

	/**
	 * With no LoaderManager, startLoader does nothing, so requests made through this instance
	 * never load and never call back.
	 */
	public BookingLoaderCallbacks() {
		this.loaderManager = null;
		this.context = null;
	}

	public BookingLoaderCallbacks(Context context, LoaderManager loaderManager) {
		this.context = context;
		this.loaderManager = loaderManager;
	}

    /**
     * Returns the row with the latest confirmed_at, or null for a null or empty cursor. Rows whose
     * date fails to parse are skipped, and on equal dates the earlier row in id order is kept
     * because only a strictly later date replaces it.
     */
    private static Booking findLatestBooking(Cursor cursor){
    	Booking latestBooking = null;
		Date lastDate = null;

    	Gson gson = MiscUtils.createGson();
		
		// find the one with more recent confirmed date
		if (cursor != null && cursor.getCount() > 0) {
			cursor.move(-1);
			while (cursor.moveToNext()) {
				String bookingJson = cursor.getString(cursor.getColumnIndex(BookingColumn.BOOKING_OBJECT.getColumnName()));
				Booking booking = gson.fromJson(bookingJson, Booking.class);

				try {
					if(lastDate == null) {
						lastDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(booking.confirmed_at);
						latestBooking = booking;
					} else {
						Date tempDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(booking.confirmed_at);
						if (tempDate.after(lastDate)) {
							lastDate = tempDate;
							latestBooking = booking;
						}
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
		if(lastDate != null) {
			Log.d("DEBUG", "LAST DATE = " + lastDate.toString());
		}
    	return latestBooking;
    }

	/**
	 * Both request types share one loader id: initLoader is used when no loader with that id
	 * exists, otherwise restartLoader runs the new request with the new arguments.
	 */
	private void startLoader(final Bundle requestArgs) {
		if(loaderManager != null && loaderManager.getLoader(R.id.loader_booking) == null) {
			loaderManager.initLoader(R.id.loader_booking, requestArgs, this);
		} else if (loaderManager != null){
			loaderManager.restartLoader(R.id.loader_booking, requestArgs, this);
		}
	}

	public final void requestPending3DSecureBooking(final int dealId, final int nightsNb, final ResultCallback resultCallback) {

		Bundle requestArgs = new Bundle();
		requestArgs.putSerializable("REQUEST_ID", BookingRequestId.REQUEST_BOOKING_PENDING_3DSECURE_WITH_DEAL_AND_NIGHT);
		// The callback travels inside the Bundle as a Serializable and is read back in
		// onLoadFinished.
		requestArgs.putSerializable("CALLBACK", resultCallback);
		requestArgs.putInt("DEAL_ID", dealId);
		requestArgs.putInt("NIGHTS_NB", nightsNb);

		startLoader(requestArgs);
	}

	public final void requestLastConfirmedBooking(final ResultCallback resultCallback) {

		Bundle requestArgs = new Bundle();
		requestArgs.putSerializable("REQUEST_ID", BookingRequestId.REQUEST_BOOKING_LAST_CONFIRMED);
		requestArgs.putSerializable("CALLBACK", resultCallback);

		startLoader(requestArgs);
	}

	@Override
	public final Loader<Cursor> onCreateLoader(final int id, final Bundle args) {

		// For any other loader id, or a request id without a case such as REQUEST_NONE, the method
		// returns null.
		final BookingRequestId requestId = (BookingRequestId) args.getSerializable("REQUEST_ID");

		Loader<Cursor> loader = null;

		if (id == R.id.loader_booking) {
			String selection;
			String[] selectionArgs;
			switch (requestId) {
			case REQUEST_BOOKING_PENDING_3DSECURE_WITH_DEAL_AND_NIGHT:
				
				selection = BookingColumn.BOOKING_OBJECT + " LIKE ?";
				// Keeps only rows whose stored JSON text contains this marker; matching on deal
				// and night count happens later in onLoadFinished.
				selectionArgs = new String[] {"%2factor_authorization_in_progress%"};

				loader = new PendingBookingLoader(
						this,
						context,
						BookingTable.BOOKINGS_URI,
						BookingTable.PROJECTION,
						selection,
						selectionArgs,
						BookingColumn.ID.getColumnName() + " ASC",
						args);
				break;
			case REQUEST_BOOKING_LAST_CONFIRMED:
				
				selection = BookingColumn.BOOKING_OBJECT + " LIKE ?";
				// Matches the exact text "status":"confirmed", so only that spacing in the stored
				// JSON is found.
				selectionArgs = new String[] { "%\"status\":\"confirmed\"%" };

				loader = new LastConfirmedBookingLoader(
						this,
						context,
						BookingTable.BOOKINGS_URI,
						BookingTable.PROJECTION,
						selection,
						selectionArgs,
						BookingColumn.ID.getColumnName() + " ASC",
						args);
				break;
			default:
				break;
			}
		}

		return loader;
	}

	@Override
	public final void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
		// The cast relies on the cursor coming from one of the two loaders above, which wrap their
		// result in a TypedCursor holding the request Bundle.
		TypedCursor<Bundle> typedCursor = (TypedCursor<Bundle>) cursor;
		Bundle args = typedCursor.getValue();

		BookingRequestId requestId = (BookingRequestId) args.getSerializable("REQUEST_ID");
		
		ResultCallback callback = (ResultCallback) args.getSerializable("CALLBACK");

		Cursor c;
		Gson gson;

		switch (requestId) {

		case REQUEST_BOOKING_PENDING_3DSECURE_WITH_DEAL_AND_NIGHT:

			if (callback != null) {
				
				int dealId = args.getInt("DEAL_ID");
				int nightsNb = args.getInt("NIGHTS_NB");
				
				c = cursor;
				gson = MiscUtils.createGson();

				// find the one with the correct deal and night number
				Booking resultBooking = null;
				if (c != null && c.getCount() > 0) {
					c.move(-1);
					while (c.moveToNext()) {
						String bookingJson = c.getString(c.getColumnIndex(BookingColumn.BOOKING_OBJECT.getColumnName()));
						Booking booking = gson.fromJson(bookingJson, Booking.class);

						// The first row in ascending id order whose night count matches and whose
						// deals include dealId is the result; if no row matches, the callback gets
						// null.
						if (booking.night_nb == nightsNb) {
							boolean foundDeal = false;
							for (Deal deal : booking.deals) {
								if (deal.id == dealId) {
									resultBooking = booking;
									foundDeal = true;
									break;
								}
							}
							if (foundDeal) {
								break;
							}
						}
					}
					if (resultBooking != null) {
						Log.d("DEBUG", "RECYCLED BOOKING FOUND");
					}
				}
				callback.onResult(resultBooking);
			}
			break;

		case REQUEST_BOOKING_LAST_CONFIRMED:

			if (callback != null) {
				c = cursor;

				Booking latestBooking = findLatestBooking(c);
				
				callback.onResult(latestBooking);
			}
			break;
		
		default:
			break;
		}
		
		// Destroying the loader after each result sends the next request through initLoader again.
		if(loaderManager != null && loaderManager.getLoader(R.id.loader_booking) != null) {
			loaderManager.destroyLoader(R.id.loader_booking);
		}

	}

	@Override
	public final void onLoaderReset(final Loader<Cursor> loader) {

	}

}
