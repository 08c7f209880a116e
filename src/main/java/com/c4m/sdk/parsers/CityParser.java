/*
 * Handles city requests. parse picks a branch by task.type and calls the city API. For a full list
 * or a single city it replaces the local city table through a content provider batch. Search and
 * place-detail requests return the API's ParseResult as it is, storing nothing. The outcome goes
 * into task.error: code 0 on success, 2 when storing throws, 3 for wrong input or an empty API
 * response. Storing builds delete and insert operations in the operations list inherited from
 * DataParser, applies copyOperations() as one batch, and clears that list when anything throws.
 */
package com.c4m.sdk.parsers;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.location.Location;

import com.c4m.sdk.parsers.datamodels.CitiesDataModel;
import com.c4m.sdk.parsers.datamodels.City;
import com.c4m.sdk.parsers.datamodels.CityDataModel;
import com.c4m.sdk.webservices.RequestType;
import com.c4m.sdk.webservices.WebTask;
import com.c4m.verylastroom.R;
import com.c4m.verylastroom.city.CityApi;
import com.c4m.verylastroom.database.data.provider.CityColumn;
import com.c4m.verylastroom.database.data.provider.CityTable;

import java.util.List;

public final class CityParser extends DataParser<City> {

	/** Class instance **/
	private static CityParser instance = null;
	
	private CityParser(final Context context){
		super(context);
	}
	
	/**
	 * Creates the shared instance on the first call and passes the given context to setContext on
	 * every call.
	 */
	static CityParser getInstance(final Context context){
		if(instance == null){
			instance = new CityParser(context);
		}
		instance.setContext(context);
		return instance;
	}

	@Override
	public final ParseResult parse(final WebTask task){

		// Fetching all cities
		if(RequestType.FETCH_CITIES == task.type){
			
			// Fetching cities
			ParseResult result = CityApi.getInstance().fetchCities();
			
			// Check response
			if(result != null && result.data != null){
				// On success the list that parseList returns as data is replaced below by the
				// whole CitiesDataModel response.
				task.error = parseList(((CitiesDataModel)result.data).City);
				if(task.error.code == 0){
					task.error.data = result.data;
				}
			}
			else if(result != null && result.message != null){
				// A response without data but with a message keeps the API's code and message.
				task.error = new ParseResult(result.code, result.message, null);
			}
			else {
				// A null response, or one with neither data nor a message, is reported as code 3
				// with the wrong-input text.
				task.error = new ParseResult(3, getContext().getString(R.string.error_wrong_input_parameters), null);
			}
		}
		// Searching for a city
		else if(RequestType.SEARCH_CITIES == task.type){
			
			// Check input
			if(task.payloadA != null && (task.payloadA instanceof String)){
				
				// Searching location
				task.error = CityApi.getInstance().searchCities((String)task.payloadA, (Location)task.payloadB);
			}
			else {
				// Search needs a String query in payloadA; otherwise it fails with code 3.
				// payloadB above is cast to Location without a check: null passes, another type
				// throws.
				task.error = new ParseResult(3, getContext().getString(R.string.error_wrong_input_parameters), null);
			}
		}
		// Fetching city details
		else if(RequestType.FETCH_PLACE_DETAILS == task.type){
			
			// Check input
			if(task.payloadA != null && (task.payloadA instanceof String)){
				
				// Fetching location
				task.error = CityApi.getInstance().fetchPlaceDetails((String)task.payloadA);
			}
			else {
				// Place details also return the API's result unchanged, and nothing is stored.
				task.error = new ParseResult(3, getContext().getString(R.string.error_wrong_input_parameters), null);
			}
		}
		// Selecting a city
		else if(RequestType.FETCH_CITY == task.type){

			// Check input
			if(task.payloadA != null && (task.payloadA instanceof String)){

				// payloadA is the argument to fetchCity; a returned city replaces the whole local
				// table through saveCity.
				ParseResult result = CityApi.getInstance().fetchCity((String)task.payloadA);
				if(result.data != null){
					task.error = saveCity(((CityDataModel)result.data).City);
				}
				else {
					task.error = new ParseResult(result.code, result.message, null);
				}
			}
			else {
				task.error = new ParseResult(3, getContext().getString(R.string.error_wrong_input_parameters), null);
			}
		}
		
		// Fetch parse results
		return (task.error != null) ? task.error : super.parse(task);
	}
	
	/**
	 * Replaces the city table with the list: one delete with no selection, then one insert per
	 * city, all applied as one batch. After the batch, a separate update sets the deal count to 0
	 * for each row whose ID is not among the list's IDs. A null list throws. Like any exception,
	 * that clears pending operations and returns code 2 with the exception's message. Success
	 * returns code 0 with the list.
	 */
	@Override
	protected final ParseResult parseList(final List<City> ipList, final int... params){
		try {
			
			// Removing all entries
			ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(CityTable.CITIES_URI);
			// The delete goes into the batch ahead of the inserts, so the new rows are added after
			// the old ones are removed.
			super.operations.add(builder.build());
			
			// Processing list
			String[] cIds = new String[ipList.size()];
			// cIds keeps each ID as a string so it can serve as a selection argument for the
			// update after the batch.
			for(int i=0; i<ipList.size(); i++){
				
				// Preparing current item
				City item = ipList.get(i);
				
				// Storing current city ID
				cIds[i] = String.valueOf(item.id);
				
				// Preparing values
				ContentValues values = new ContentValues();
				values.put(CityColumn.ID.getColumnName(), item.id);
				values.put(CityColumn.NAME.getColumnName(), item.name);
				values.put(CityColumn.ZIP_CODE.getColumnName(), item.zip_code);
				values.put(CityColumn.STATE.getColumnName(), item.state);
				values.put(CityColumn.COUNTRY.getColumnName(), item.country);
				values.put(CityColumn.LATITUDE.getColumnName(), item.latitude);
				values.put(CityColumn.LONGITUDE.getColumnName(), item.longitude);
				values.put(CityColumn.TIMEZONE.getColumnName(), item.timezone);
				values.put(CityColumn.DEAL_START_AT.getColumnName(), item.deal_start_at);
				values.put(CityColumn.DEAL_END_AT.getColumnName(), item.deal_end_at);
				values.put(CityColumn.DEAL_NB.getColumnName(), item.deal_nb);
				values.put(CityColumn.EXPIRES_AT.getColumnName(), item.expires_at);
				
				// Preparing query
				builder = ContentProviderOperation.newInsert(CityTable.CITIES_URI);
				builder.withValues(values);
				super.operations.add(builder.build());
			}
			
			// Executing batch before setting deals to zero
			getContext().getContentResolver().applyBatch("com.c4m.verylastroom.database.provider.vlrProvider", super.copyOperations());
			
			// Preparing values
			ContentValues values = new ContentValues();
			// The update is a separate call outside the batch; with IDs 4 and 7 the selection
			// becomes ID NOT IN (?,?) with the arguments "4" and "7".
			values.put(CityColumn.DEAL_NB.getColumnName(), 0); // No deals for all the others
			
			
			// Resetting deal count of the other cities
			getContext().getContentResolver().update(CityTable.CITIES_URI, values, CityColumn.ID.getColumnName() + " NOT IN (" + placeholders(cIds) + ")", cIds);
		}
		catch(Exception e){
			// Clearing the list means the failed operations do not stay in the shared list for a
			// later call.
			e.printStackTrace();
			
			// Cleaning all operations
			super.operations.clear();
			
			// Fail
			return new ParseResult(2, e.getLocalizedMessage(), null);
		}
		
		// Success
		return new ParseResult(0, null, ipList);
	}
	
	/**
	 * Replaces the whole city table with this one city in a single batch: all rows are deleted,
	 * then this city is inserted. Unlike parseList, no deal counts are reset. A null city throws
	 * and returns code 2 with the exception message.
	 */
	private ParseResult saveCity(final City city){
		try {
			
			// Removing all entries
			ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(CityTable.CITIES_URI);
			super.operations.add(builder.build());
			
			// Preparing values
			ContentValues values = new ContentValues();
			values.put(CityColumn.ID.getColumnName(), city.id);
			values.put(CityColumn.NAME.getColumnName(), city.name);
			values.put(CityColumn.ZIP_CODE.getColumnName(), city.zip_code);
			values.put(CityColumn.STATE.getColumnName(), city.state);
			values.put(CityColumn.COUNTRY.getColumnName(), city.country);
			values.put(CityColumn.LATITUDE.getColumnName(), city.latitude);
			values.put(CityColumn.LONGITUDE.getColumnName(), city.longitude);
			values.put(CityColumn.TIMEZONE.getColumnName(), city.timezone);
			values.put(CityColumn.DEAL_START_AT.getColumnName(), city.deal_start_at);
			values.put(CityColumn.DEAL_END_AT.getColumnName(), city.deal_end_at);
			values.put(CityColumn.DEAL_NB.getColumnName(), city.deal_nb);
			values.put(CityColumn.EXPIRES_AT.getColumnName(), city.expires_at);
			
			// Preparing query
			builder = ContentProviderOperation.newInsert(CityTable.CITIES_URI);
			builder.withValues(values);
			super.operations.add(builder.build());
			
			// Executing batch
			getContext().getContentResolver().applyBatch("com.c4m.verylastroom.database.provider.vlrProvider", super.copyOperations());
		}
		catch(Exception e){
			e.printStackTrace();
			
			// Cleaning all operations
			super.operations.clear();
			
			return new ParseResult(2, e.getLocalizedMessage(), null);
		}
		
		return new ParseResult(0, null, city);
	}
	
	/**
	 * Builds one ? per parameter, separated by commas. For example, 3 parameters give "?,?,?",
	 * whose length 5 is m + (m - 1), the builder's starting capacity. An empty array still gives a
	 * single "?".
	 */
	private static String placeholders(final String[] params){
		if(params.length > 0){
			
			// m + (m-1)
			int m = params.length;
			StringBuilder sb = new StringBuilder(m*2-1);
			sb.append("?");
			for(int i=1; i<m; i++){
				sb.append(",?");
			}
			return sb.toString();
		}
		
		return "?";
	}
}
