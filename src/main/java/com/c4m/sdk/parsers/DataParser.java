/*
 * Base for the request parsers: createParser picks the shared parser for a request type, each
 * subclass overrides parse for its own types, and the base parse reports a task that no subclass
 * handled. Each parser keeps a context and a list of pending content provider operations, and both
 * are reset whenever a subclass's getInstance calls setContext.
 */
package com.c4m.sdk.parsers;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.c4m.sdk.webservices.WebTask;
import com.c4m.verylastroom.R;
import com.c4m.verylastroom.api.BaseApi;

import java.util.ArrayList;
import java.util.List;

public abstract class DataParser<T> extends BaseApi {

    private Context context;
    ArrayList<ContentProviderOperation> operations;

    public DataParser(Context c) {
        this.context = c;
        operations = new ArrayList<ContentProviderOperation>();
    }

    public static DataParser createParser(Context context, int requestType) {
        DataParser parser = null;

        // requestType is used as a 1-based index, so 0 or a value past the table throws
        // ArrayIndexOutOfBoundsException. A type mapped to 0 matches no case, and null is
        // returned. For example, LOGIN maps to 8 and yields the CustomerParser.
        switch (TaskTypeSwitchMap.taskTypeIndex[requestType - 1]) {
            case 1:
            case 2:
            case 3:
            case 4:
                parser = CityParser.getInstance(context);
                break;

            case 5:
            case 6:
            case 7:
                parser = DealParser.getInstance(context);
                break;

            case 8:
            case 9:
            case 10:
                parser = CustomerParser.getInstance(context);
                break;

            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                parser = BookingParser.getInstance(context);
                break;
            case 16:
                parser = PageParser.getInstance(context);
                break;
            case 17:
                parser = RedeemParser.getInstance(context);
                break;
        }

        return parser;
    }

    public ParseResult parse(WebTask task) {

        return new ParseResult(1, context.getString(R.string.error_task_not_processed), null);
    }

    protected abstract ParseResult parseList(List<T> list, int... args);

    /**
     * Returns a new list holding the same operation objects, so clearing the parser's list
     * afterwards does not empty the copy.
     */
    final ArrayList<ContentProviderOperation> copyOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        operations.addAll(this.operations);

        return operations;
    }

    final Context getContext() {

        return context;
    }

    final void setContext(Context context) {
        if (operations != null)
            operations.clear();
        else
            operations = new ArrayList<ContentProviderOperation>();

        this.context = context;
    }

}
