/*
 * Handles booking requests for a web task. parse picks a branch by task.type, checks the payloads,
 * calls the booking API and writes the returned bookings into the local booking table through a
 * content provider batch. Each branch stores its outcome in task.error, a ParseResult with code 0
 * on success, 2 when saving fails and 3 when the inputs are wrong; API failures pass on the API's
 * own code and message. Both save paths add one insert per booking to the operations list
 * inherited from DataParser, then apply copyOperations() as one batch.
 */
package com.c4m.sdk.parsers;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;

import com.c4m.sdk.parsers.datamodels.Booking;
import com.c4m.sdk.parsers.datamodels.BookingCreditCard;
import com.c4m.sdk.parsers.datamodels.BookingDataModel;
import com.c4m.sdk.parsers.datamodels.BookingsDataModel;
import com.c4m.sdk.parsers.datamodels.User;
import com.c4m.sdk.webservices.RequestType;
import com.c4m.sdk.webservices.WebTask;
import com.c4m.verylastroom.R;
import com.c4m.verylastroom.api.booking.BookingApi;
import com.c4m.verylastroom.database.data.provider.BookingColumn;
import com.c4m.verylastroom.database.data.provider.BookingTable;

import java.util.Hashtable;
import java.util.List;

public final class BookingParser extends DataParser<Booking> {

	/** Class instance **/
	private static BookingParser instance = null;
	
	private BookingParser(final Context context){
		super(context);
	}
	
	/**
	 * Creates the shared instance on the first call and passes the given context to setContext on
	 * every call, not only the first.
	 */
	static BookingParser getInstance(final Context context){
		if(instance == null){
			instance = new BookingParser(context);
		}
		instance.setContext(context);
		return instance;
	}

    @Override
    public final ParseResult parse(final WebTask task){

        // Booking deal
		if(RequestType.BOOK_DEAL == task.type){

			// Check input
			if(task.payloadA != null && (task.payloadA instanceof Hashtable<?, ?>)){

                // The Hashtable must map these keys to Integer values; a value of another type
                // throws ClassCastException, which this method does not catch.
                Integer dealId = (Integer)((Hashtable<?, ?>)task.payloadA).get("deal_id");
                Integer nights = (Integer)((Hashtable<?, ?>)task.payloadA).get("night_nb");
                Integer customerId = (Integer)((Hashtable<?, ?>)task.payloadA).get("customer_id");

                User user = User.getRegisteredUser(getContext());
                // All three values and a registered user must be present, otherwise the task fails
                // with code 3.
                if(dealId != null && nights != null && customerId != null && user != null){

                    // Booking a new deal
                    ParseResult result = BookingApi.getInstance().createDealBooking(dealId.intValue(), nights.intValue(), user);
					// A response with data is saved locally and the save result becomes the task
					// result; otherwise the API's code and message pass on without data.
					if(result.data != null){
						task.error = saveBooking(((BookingDataModel)result.data).Booking);
					}
					else {
						task.error = new ParseResult(result.code, result.message, null);
					}
                }
                else {
                    // Missing keys, a null registered user, or a payload that is not a Hashtable
                    // all end in code 3.
                    task.error = new ParseResult(3, getContext().getString(R.string.error_wrong_input_parameters), null);
                }
            }
            else {
                task.error = new ParseResult(3, getContext().getString(R.string.error_wrong_input_parameters), null);
            }
		}
		// Process booking
		else if(RequestType.PROCESS_BOOKING == task.type){
			
			// Check input
			if(task.delay > 0 && task.payloadA != null && (task.payloadA instanceof User) && task.payloadB != null && (task.payloadB instanceof BookingCreditCard) && task.payloadC != null){
				
				// Processing booking
				ParseResult result = BookingApi.getInstance().processBooking(task.delay, (User)task.payloadA, (BookingCreditCard)task.payloadB, (List)task.payloadC);
				// Reached only when task.delay is positive, payloadA is a User, payloadB is a
				// BookingCreditCard and payloadC is non-null. The delay is the first
				// processBooking argument and payloadC is cast to a raw List; the result is then
				// handled as in deal booking.
				if(result.data != null){
					task.error = saveBooking(((BookingDataModel)result.data).Booking);
				}
				else {
					task.error = new ParseResult(result.code, result.message, null);
				}
			}
			else {
				// Any failed check, including a delay of zero or less, gives code 3.
				task.error = new ParseResult(3, getContext().getString(R.string.error_wrong_input_parameters), null);
			}
		}
		// Fetch bookings
		else if(RequestType.FETCH_BOOKINGS == task.type){

			// Fetching bookings
			User user = User.getRegisteredUser(getContext());
			ParseResult result = BookingApi.getInstance().fetchLatestBooking(user);
			// Fetched bookings are inserted through parseList; on success its data, the plain
			// list, is replaced below by the whole BookingsDataModel.
			task.error = (result.data != null) ? parseList(((BookingsDataModel)result.data).Booking) : new ParseResult(result.code, result.message, null);
			if(task.error.code == 0){
				task.error.data = result.data;
			}
		}
		// Fetch booking
		else if(RequestType.FETCH_BOOKING == task.type){

			// Fetching booking
			User user = User.getRegisteredUser(getContext());
			// payloadA is cast to String and sent with the registered user; the returned booking
			// is saved the same way as a new one.
			ParseResult result = BookingApi.getInstance().fetchBooking(user, (String)task.payloadA);
			task.error = (result.data != null) ? saveBooking(((BookingDataModel)result.data).Booking) : new ParseResult(result.code, result.message, null);
		}
		// Clone booking
		else if(RequestType.CLONE_BOOKING == task.type){
			
			// Cloning booking
			User user = User.getRegisteredUser(getContext());
			// payloadB is unboxed without a check, so a null or non-Boolean value throws here.
			ParseResult result = BookingApi.getInstance().cloneBooking(user, (String)task.payloadA, ((Boolean)task.payloadB).booleanValue());
			task.error = (result.data != null) ? saveBooking(((BookingDataModel)result.data).Booking) : new ParseResult(result.code, result.message, null);
		}
		
		// Fetch parse results
		return (task.error != null) ? task.error : super.parse(task);
	}
	
	/**
	 * Inserts one row per booking, holding its ID and its Gson JSON form, and applies the rows in
	 * one batch; existing rows are not deleted first. A null list skips the batch and returns code
	 * 2. An empty list still applies the batch and succeeds with the empty list. Any exception is
	 * printed and also ends in code 2.
	 */
	@Override
	protected final ParseResult parseList(final List<Booking> ipList, final int... params){
		try {
			
			// Processing list
			if(ipList != null){
				for(Booking item : ipList){
					
					// Preparing values
					ContentValues values = new ContentValues();
					values.put(BookingColumn.ID.getColumnName(), item.id);
					// The whole booking is stored as JSON, so fields without their own column are
					// still kept.
					values.put(BookingColumn.BOOKING_OBJECT.getColumnName(), gson.toJson(item));
					
					// Preparing query
					ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(BookingTable.BOOKINGS_URI);
					builder.withValues(values);
					super.operations.add(builder.build());
				}
				
				// Executing batch
				getContext().getContentResolver().applyBatch("com.c4m.verylastroom.database.provider.vlrProvider", super.copyOperations());
			}
			
			// Success
			if(ipList != null){
				return new ParseResult(0, "", ipList);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		// Fail
		return new ParseResult(2, "Error while parsing bookings.", null);
	}
	
	/**
	 * Saves one booking the same way parseList does and returns it as the data with code 0; a null
	 * booking or any exception gives code 2.
	 */
	private ParseResult saveBooking(final Booking booking){
		try {
			if(booking != null){
				
				// Preparing values
				ContentValues values = new ContentValues();
				values.put(BookingColumn.ID.getColumnName(), booking.id);
				values.put(BookingColumn.BOOKING_OBJECT.getColumnName(), gson.toJson(booking));
				
				// Preparing query
				ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(BookingTable.BOOKINGS_URI);
				builder.withValues(values);
				super.operations.add(builder.build());
				
				// Executing batch
				getContext().getContentResolver().applyBatch("com.c4m.verylastroom.database.provider.vlrProvider", super.copyOperations());
				
				return new ParseResult(0, "", booking);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		return new ParseResult(2, "Error while parsing booking.", null);
	}
}
