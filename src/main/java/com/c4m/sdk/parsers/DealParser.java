/*
 * Handles deal requests. parse picks a branch by task.type, calls the deal API and stores the
 * returned deals locally through content provider batches. Each Deal builds its own rows, adding
 * its operations to the operations list inherited from DataParser before copyOperations() is
 * applied as one batch. A first page of a city's deals also deletes that city's stored deals whose
 * IDs were not returned. Results go into task.error: code 0 on success, 2 when storing throws and
 * 3 for wrong input.
 */
package com.c4m.sdk.parsers;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.text.TextUtils;

import com.c4m.sdk.parsers.datamodels.Deal;
import com.c4m.sdk.parsers.datamodels.DealDataModel;
import com.c4m.sdk.parsers.datamodels.DealsDataModel;
import com.c4m.sdk.webservices.RequestType;
import com.c4m.sdk.webservices.WebTask;
import com.c4m.verylastroom.R;
import com.c4m.verylastroom.deal.DealApi;
import com.c4m.verylastroom.database.data.provider.DealColumns;
import com.c4m.verylastroom.database.data.provider.DealTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class DealParser extends DataParser<Deal> {

	/** Class instance **/
	private static DealParser instance = null;
	
	private DealParser(final Context context){
		super(context);
	}
	
	/**
	 * Creates the shared instance on the first call and passes the given context to setContext on
	 * every call.
	 */
	static DealParser getInstance(final Context context){
		if(instance == null){
			instance = new DealParser(context);
		}
		instance.setContext(context);
		return instance;
	}

	@Override
	public final ParseResult parse(final WebTask task){

		// Fetching multiple deal
		if(RequestType.FETCH_DEALS == task.type){

			// Check input
			if(task.payloadA != null && (task.payloadA instanceof Integer)){
				
				// Fetching deals
				int page = (task.delay != 0) ? (int)task.delay : 1;
				// task.delay holds the page, with 0 meaning page 1. payloadA is passed to
				// fetchDeals and to parseList, where it serves as the city ID.
				ParseResult result = null;
				// The second fetchDeals argument comes from payloadB when it is an Integer, and is
				// 1 otherwise.
				if(task.payloadB != null && (task.payloadB instanceof Integer)){
					result = DealApi.getInstance().fetchDeals(((Integer)task.payloadA).intValue(), ((Integer)task.payloadB).intValue(), page);
				}
				else {
					result = DealApi.getInstance().fetchDeals(((Integer)task.payloadA).intValue(), 1, page);
				}
				
				// parseList gets the per-page size from the response's pagination, then the city
				// ID and the page, in that order; on success its data is replaced below by the
				// whole DealsDataModel.
				task.error = (result.data != null) ? parseList(((DealsDataModel)result.data).Deal, ((DealsDataModel)result.data).Pagination.per_page, ((Integer)task.payloadA).intValue(), page) : new ParseResult(result.code, result.message, null);
				if(task.error.code == 0){
					task.error.data = result.data;
				}
			}
			else {
				task.error = new ParseResult(3, getContext().getString(R.string.error_wrong_input_parameters), null);
			}
		}
		// Fetching best deals
		else if(RequestType.FETCH_BEST_DEALS == task.type){
			
			// Fetching best deals
			ParseResult result = DealApi.getInstance().fetchBestDeals();
			
			// Best deals pass -1 for all three list parameters. Each item's position is therefore
			// i + (-1 * -1) = i + 1, and the page check in parseList treats this as a first page
			// with city ID -1.
			task.error = (result.data != null) ? parseList(((DealsDataModel)result.data).Deal, -1, -1, -1) : new ParseResult(result.code, result.message, null);
			if(task.error.code == 0){
				task.error.data = result.data;
			}
		}
		// Fetching unique deal
		else if(RequestType.FETCH_DEAL == task.type){
			
			// Check input
			if(task.params.get("ARG_DEAL_ID") != null && 
					(task.params.get("ARG_DEAL_ID") instanceof Integer) && 
					task.params.get("ARG_CITY_ID") != null && 
					(task.params.get("ARG_CITY_ID") instanceof Integer) && 
					task.params.get("ARG_DEAL_POSITION") != null && 
					(task.params.get("ARG_DEAL_POSITION") instanceof Integer)){
				
				// Fetching deal
				ParseResult result = DealApi.getInstance().fetchDeal(((Integer)task.params.get("ARG_DEAL_ID")).intValue());
				
				// All three ARG_ entries must be Integers in task.params; the city ID and the
				// position go on to the deal's own insert.
				task.error = (result.data != null) ? saveDeal(((DealDataModel)result.data).Deal, task.params) : new ParseResult(result.code, result.message, null);
			}
			else {
				task.error = new ParseResult(3, getContext().getString(R.string.error_wrong_input_parameters), null);
			}
		}
		
		// Fetch parse results
		return (task.error != null) ? task.error : super.parse(task);
	}
	
	/**
	 * params must hold, in order, the per-page size, the city ID and the page. Each deal adds its
	 * own operations with position i + perPage * page; for example, with 20 per page on page 2,
	 * the third deal (i = 2) gets 42. Any exception, including a null list or fewer than three
	 * params, clears pending operations and returns code 2 with the exception message.
	 */
	@Override
	protected final ParseResult parseList(final List<Deal> ipList, final int... params){

		// Fetched deal IDs
		List dealIds = new ArrayList<Integer>();

		// "perPage","cId","page"
		try {
			
			// Processing list
			int i = 0;
			for(Deal item : ipList){
				
				// Let's store deal ID
				dealIds.add(item.id);
				
				// Inserting deal
				item.insertDealFromDealDetails(params[1], (i + (params[0] * params[2])), super.operations);
				i++;
			}
			
			// Cleaning old entries
			int cId = params[1];
			int page = params[2];
			// Only pages below 2 prune, deleting that city's old rows whose IDs are not in this
			// response within the same batch; later pages add deals without removing earlier ones.
			if(page < 2 ){
				
				// Removing old entries
				ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(DealTable.DEALS_URI);
				// IDs are joined into the SQL text, so 5 and 9 give NOT IN (5,9), while the city
				// ID goes in as a selection argument.
				builder.withSelection("(" + DealColumns.CITY_ID.getColumnName() + "=?) AND (" + DealColumns.ID.getColumnName() + " NOT IN (" + TextUtils.join(",", dealIds) + "))", new String[] { (cId + "") });
				
				super.operations.add(builder.build());
			}
			
			// Executing batch
			getContext().getContentResolver().applyBatch("com.c4m.verylastroom.database.provider.vlrProvider", super.copyOperations());
		}
		catch(Exception e){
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
	 * Stores one deal in a single batch, using the city ID and list position from params. Only
	 * RemoteException and OperationApplicationException are caught; they clear pending operations
	 * and return code 2. Other exceptions reach the caller.
	 */
	private ParseResult saveDeal(final Deal deal, final HashMap<String,Object> params){
		try {
			
			// Inserting deal
			deal.insertDealFromDealList((Integer)params.get("ARG_CITY_ID"), (Integer)params.get("ARG_DEAL_POSITION"), super.operations);
			getContext().getContentResolver().applyBatch("com.c4m.verylastroom.database.provider.vlrProvider", super.copyOperations());
		}
		catch(RemoteException|OperationApplicationException e){
			e.printStackTrace();
			
			// Cleaning all operations
			super.operations.clear();
			
			return new ParseResult(2, e.getLocalizedMessage(), null);
		}
		
		return new ParseResult(0, null, deal);
	}
}
