/*
 * Serves the app's SQLite tables through Android's ContentProvider interface, mapping each matched
 * URI to a ProviderUriType that supplies the table name and MIME type. Query, insert, update,
 * delete and bulkInsert resolve the URI with matchUri, take the one cached connection from
 * getDatabase, run the SQL, and for writes call notifyChange on the URI. Item URIs carry a row id
 * as their second path segment, which appendIdSelection and prependIdArg merge with the caller's
 * filter. Multi-row writes in bulkInsert and applyBatch run inside a transaction.
 */
package com.c4m.verylastroom.database.data.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Content provider.
 */
public class vlrProvider extends ContentProvider {

    static final String logTag = vlrProvider.class.getSimpleName();

    // Provider URIs
    static final UriMatcher uriMatcher;

    static {
        Uri.parse("content://com.c4m.verylastroom.database.provider.vlrProvider/integrityCheck");
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        ProviderUriType.values();
    }


    /**
     * The matcher's code is used as an index into the enum's declared constants, so each
     * registered code must equal the ordinal of its type. NO_MATCH (-1) or any other negative code
     * raises IllegalArgumentException, which the calling provider methods let propagate.
     */
    private static ProviderUriType matchUri(Uri uri) {
        int match = uriMatcher.match(uri);
        if (match < 0) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return ProviderUriType.class.getEnumConstants()[match];
    }

    /**
     * The id placeholder always comes first, and any caller selection is wrapped in parentheses so
     * its own OR terms cannot escape the id filter; e.g. "name = ?" gives "_id = ? AND (name =
     * ?)", and null gives just "_id = ?".
     */
    private static String appendIdSelection(String selection) {
        StringBuilder selectionStringBuilder = new StringBuilder(256).append("_id").append(" = ?");
        if (selection != null) {
            selectionStringBuilder.append(" AND (").append(selection).append(')');
        }
        return selectionStringBuilder.toString();
    }

    /**
     * Pairs with appendIdSelection: the id sits at index 0 to match the first placeholder, and the
     * caller's arguments shift right by one; e.g. id "7" with {"x"} gives {"7", "x"}, and null
     * gives {"7"}.
     */
    private static String[] prependIdArg(String id, String[] selectionArgs) {
        String[] args;
        if (selectionArgs == null) {
            args = new String[]{id};
        } else {
            int oldLength = selectionArgs.length;
            args = new String[oldLength + 1];
            args[0] = id;
            System.arraycopy(selectionArgs, 0, args, 1, oldLength);
        }
        return args;
    }

    /**
     * Lazily opened connection shared by every call, read and written only inside synchronized
     * getDatabase.
     */
    private SQLiteDatabase database;

    /**
     * @return the {@link SQLiteDatabase} instance.
     */
    public final synchronized SQLiteDatabase  getDatabase(Context context) {
        // Always return the cached database, if we've got one
        if (database == null || !database.isOpen()) {
            // A new connection is opened through the helper when none exists yet or the cached one
            // was closed; the lock stops concurrent callers from each opening their own.
            database = new ProviderDatabaseHelper(this, context, "vlrProvider.db")
					.getWritableDatabase();

            if(database != null) {
                database.setLockingEnabled(true);
            }
        }
        return database;
    }

    /**
     * If any operation throws, setTransactionSuccessful is skipped and endTransaction rolls back.
     * Each operation receives the results array and its own index, so it can use values from
     * earlier results as ContentProviderOperation back-references do.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        final SQLiteDatabase db = getDatabase(getContext());
        db.beginTransaction();
        try {

            final int size = operations.size();
            final ContentProviderResult[] results = new ContentProviderResult[size];
            for (int i = 0; i < size; i++) {
                results[i] = operations.get(i).apply(this, results, i);
                // Lets other threads use the database between operations; when it does yield, the
                // work so far is committed and a new transaction begins, so a later failure rolls
                // back only the operations after that point.
                db.yieldIfContendedSafely();
            }
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * One statement is compiled per call and reused for every row; bindings are cleared after each
     * execute so one row's values are not carried into the next. All rows share one transaction:
     * if any insert throws, all are rolled back, and neither the notification nor the return is
     * reached. The count is simply values.length, e.g. 3 rows give 3.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        final ProviderUriType uriType = matchUri(uri);
        final Context context = getContext();
        final SQLiteDatabase db = getDatabase(context);
        db.beginTransaction();
        SQLiteStatement insertStatement;

        int count = 0;

        try {
            switch (uriType) {
                case DEALS:
                    insertStatement = db
                            .compileStatement(DealTable.buildInsertSql());

                    for (ContentValues row : values) {
                        DealTable.bindValues(insertStatement, row);
                        insertStatement.execute();
                        insertStatement.clearBindings();
                    }

                    insertStatement.close();
                    db.setTransactionSuccessful();
                    count = values.length;
                    break;

                case CITIES:
                    insertStatement = db
                            .compileStatement(CityTable.buildInsertSql());

                    for (ContentValues row : values) {
                        CityTable.bindValues(insertStatement, row);
                        insertStatement.execute();
                        insertStatement.clearBindings();
                    }

                    insertStatement.close();
                    db.setTransactionSuccessful();
                    count = values.length;
                    break;

                case HOTELS:
                    insertStatement = db
                            .compileStatement(HotelsTable.getInsertSql());

                    for (ContentValues row : values) {
                        HotelsTable.bindValues(insertStatement, row);
                        insertStatement.execute();
                        insertStatement.clearBindings();
                    }

                    insertStatement.close();
                    db.setTransactionSuccessful();
                    count = values.length;
                    break;
                case PAGES:
                    insertStatement = db
                            .compileStatement(PagesTable.getInsertSql());

                    for (ContentValues row : values) {
                        PagesTable.bindValues(insertStatement, row);
                        insertStatement.execute();
                        insertStatement.clearBindings();
                    }

                    insertStatement.close();
                    db.setTransactionSuccessful();
                    count = values.length;
                    break;
                case BOOKINGS:
                    insertStatement = db
                            .compileStatement(BookingTable.buildInsertSql());

                    for (ContentValues row : values) {
                        BookingTable.bindValues(insertStatement, row);
                        insertStatement.execute();
                        insertStatement.clearBindings();
                    }

                    insertStatement.close();
                    db.setTransactionSuccessful();
                    count = values.length;
                    break;
                // An item URI names a single row, so bulk inserting into one is rejected; the
                // throw still passes through finally, which ends the transaction.
                case CITIES_ID:
                case DEALS_ID:
                case HOTELS_ID:
                case PAGES_ID:
                case BOOKINGS_ID:
                default:
                    throw new IllegalArgumentException("Unknown URI " + uri);

            }

        } finally {
            db.endTransaction();
        }
        // Observers hear one notification for the whole batch, sent after the transaction ends.
        context.getContentResolver().notifyChange(uri, null);

        return count;

    }

    /**
     * Item URIs delete only the row whose id is the second path segment, within any caller
     * selection; collection URIs pass the selection through, so a null selection deletes every
     * row. count stays -1 only for a type in neither group, and observers are notified even when
     * nothing was deleted.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final ProviderUriType uriType = matchUri(uri);

        final SQLiteDatabase db = getDatabase(getContext());
        int count = -1;
        switch (uriType) {
            case CITIES_ID:
            case DEALS_ID:
            case HOTELS_ID:
            case PAGES_ID:
            case BOOKINGS_ID:
                String id = uri.getPathSegments().get(1);
                count = db.delete(uriType.getTableName(), appendIdSelection(selection),
                        prependIdArg(id, selectionArgs));
                break;
            case CITIES:
            case DEALS:
            case HOTELS:
            case PAGES:
            case BOOKINGS:
                count = db.delete(uriType.getTableName(), selection, selectionArgs);
                break;

        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {

        return matchUri(uri).getMimeType();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final ProviderUriType uriType = matchUri(uri);

        final SQLiteDatabase db = getDatabase(getContext());
        Uri insertedRow = null;

        switch (uriType) {

            // Only collection URIs accept inserts. replace runs INSERT OR REPLACE, so a row
            // clashing on a unique constraint is removed and the new one written; "foo" is used
            // only as the null-column hack when values is empty.
            case CITIES:
            case DEALS:

            case HOTELS:
            case PAGES:
            case BOOKINGS:
                //Replace the values on uniqueness contrains
                long rowId = db.replace(uriType.getTableName(), "foo", values);

                // replace returns -1 on failure, leaving insertedRow null while observers are
                // still notified; otherwise the row id is appended, e.g. 12 adds "/12" to the URI.
                if (rowId != -1L) {
                    insertedRow = ContentUris.withAppendedId(uri, rowId);
                }

                break;
            case CITIES_ID:
            case DEALS_ID:
            case HOTELS_ID:
            case PAGES_ID:
            case BOOKINGS_ID:
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return insertedRow;

    }

    /**
     * No setup happens here; the database opens on first use through getDatabase.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Item URIs limit the result to the id in the second path segment plus any caller filter;
     * collection URIs use the caller's arguments as given. A type in neither group leaves cursor
     * null, which is returned.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        final ProviderUriType uriType = matchUri(uri);
        Cursor cursor = null;

        final SQLiteDatabase db = getDatabase(getContext());

        switch (uriType) {
            case CITIES_ID:
            case DEALS_ID:
            case HOTELS_ID:
            case PAGES_ID:
            case BOOKINGS_ID:
                String id = uri.getPathSegments().get(1);
                cursor = db.query(uriType.getTableName(), projection, appendIdSelection(selection), prependIdArg(id, selectionArgs), null,
                        null, sortOrder);
                break;
            case CITIES:
            case DEALS:
            case HOTELS:
            case PAGES:
            case BOOKINGS:
                cursor = db.query(uriType.getTableName(), projection, selection, selectionArgs, null,
                        null, sortOrder);
                break;

        }
        // Tell the cursor what uri to watch, so it knows when its source data changes
        if (cursor != null && !isTemporary()) {
            // Ties the cursor to this URI so the notifyChange calls in the write methods make it
            // report changes; skipped when isTemporary reports a temporary instance.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return cursor;
    }

    /**
     * Follows delete's URI split: item URIs update one row by id within the selection, collection
     * URIs every row the selection matches, all rows when it is null. Returns the affected count,
     * or -1 for a type in neither group; observers are always notified.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        final ProviderUriType uriType = matchUri(uri);
        final SQLiteDatabase db = getDatabase(getContext());
        int updated = -1;

        switch (uriType) {
            case CITIES_ID:
            case DEALS_ID:
            case HOTELS_ID:
            case PAGES_ID:
            case BOOKINGS_ID:
                String id = uri.getPathSegments().get(1);
                updated = db.update(uriType.getTableName(), values, appendIdSelection(selection),
                        prependIdArg(id, selectionArgs));
                break;
            case CITIES:
            case DEALS:
            case HOTELS:
            case PAGES:
            case BOOKINGS:
                updated = db.update(uriType.getTableName(), values, selection, selectionArgs);
                break;

        }
        getContext().getContentResolver().notifyChange(uri, null);
        return updated;
    }
}
