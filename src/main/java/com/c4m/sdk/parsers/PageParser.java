/*
 * Fetches the page list through PageFetcher for FETCH_PAGES tasks and replaces the local pages
 * table with it in one content provider batch. Results go into task.error. The code is 0 with the
 * PageDataModel when saving works and 2 when saving fails. When the fetcher returns no data, its
 * own code and message pass on. Other task types fall through to the base parser when task.error
 * is null.
 */
package com.c4m.sdk.parsers;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;

import com.c4m.sdk.parsers.datamodels.Page;
import com.c4m.sdk.parsers.datamodels.PageDataModel;
import com.c4m.sdk.parsers.datamodels.PageGroup;
import com.c4m.sdk.webservices.RequestType;
import com.c4m.sdk.webservices.WebTask;
import com.c4m.verylastroom.network.pages.PageFetcher;
import com.c4m.verylastroom.database.data.provider.PageColumns;
import com.c4m.verylastroom.database.data.provider.PagesTable;

import java.util.List;

public final class PageParser extends DataParser<PageDataModel>{

	/** Class instance **/
	private static PageParser instance = null;
	
	private PageParser(final Context context){
		super(context);
	}
	
	/**
	 * Creates the shared instance on the first call and passes the given context to setContext on
	 * every call.
	 */
	static PageParser getInstance(final Context context){
		if(instance == null){
			instance = new PageParser(context);
		}
		instance.setContext(context);
		return instance;
	}
    @Override
    public final ParseResult parse(final WebTask task){
		if(RequestType.FETCH_PAGES == task.type){
			ParseResult result = PageFetcher.getInstance().fetchPages();
			// A response with data replaces the stored pages; otherwise the fetcher's code and
			// message pass on without data.
			task.error = (result.data != null) ? savePages(((PageDataModel)result.data)) : new ParseResult(result.code, result.message, null);
		}
		
		// Fetch parse results
		return (task.error != null) ? task.error : super.parse(task);
	}
    
	/**
	 * Deletes all page rows, then inserts every page of every group, and applies everything as one
	 * batch. A null model or any exception returns code 2 with an empty message.
	 */
	private ParseResult savePages(final PageDataModel pages){
		if(pages != null){
			try {
				// Removing all entries
				ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(PagesTable.PAGES_URI);
				super.operations.add(builder.build());
				
				
				// Processing data
				for(PageGroup item : pages.PageGroup){
			    	
			    	// Processing current row
			        for(Page page : item.Page){     
			
			    		// Preparing values
			    		ContentValues values = new ContentValues();
			    		values.put(PageColumns.ID.getColumnName(), page.id);
			    		values.put(PageColumns.TITLE.getColumnName(), page.title);
			    		// The position is the group position followed by the page position as
			    		// text, so group 2 and page 3 give "23".
			    		values.put(PageColumns.POSITION.getColumnName(), ""+ item.position + "" + page.position);
			    		values.put(PageColumns.SLUG.getColumnName(), page.slug);
			    		values.put(PageColumns.CONTENT_TYPE.getColumnName(), page.content_type);
			    		values.put(PageColumns.CONTENT.getColumnName(), page.content);

			    		// Preparing query
			    		builder = ContentProviderOperation.newInsert(PagesTable.PAGES_URI);
			    		builder.withValues(values);
			    		super.operations.add(builder.build());
			        }
			    }
				
				// Executing batch
				getContext().getContentResolver().applyBatch("com.c4m.verylastroom.database.provider.vlrProvider", super.copyOperations());
				
				return new ParseResult(0, "", pages);
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		
		// Fail
		return new ParseResult(2, "", null);
	}
    
	@Override
	protected final ParseResult parseList(final List<PageDataModel> ipList, final int... params){
		return null;
	}
}
