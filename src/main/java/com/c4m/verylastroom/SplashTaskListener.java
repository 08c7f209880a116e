/*
 * Decides at start-up whether the stored cities and pages need reloading and queues the web
 * requests that fetch them. loadDataIfStale reads the content provider twice, once for the cities'
 * expiry times and once for the page count, then enqueues a FETCH_CITIES task, a FETCH_PAGES task
 * or both on the shared TaskManager, with this listener as their callback. onResult only logs
 * failures and stores nothing.
 */
package com.c4m.verylastroom;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.c4m.sdk.callbacks.ResultCallback;
import com.c4m.sdk.utils.AppFlags;
import com.c4m.sdk.webservices.RequestType;
import com.c4m.sdk.webservices.TaskManager;
import com.c4m.sdk.webservices.WebTask;
import com.c4m.verylastroom.database.data.provider.CityColumn;
import com.c4m.verylastroom.database.data.provider.CityTable;
import com.c4m.verylastroom.database.data.provider.PagesTable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reloads the catalogue (cities and content pages) when the stored copy is stale: no city, or a
 * city whose expires_at has passed; pages are also loaded when none are stored.
 */
public final class SplashTaskListener implements ResultCallback {

    private final Context context;

    public SplashTaskListener(Context context) {
        // The application context is kept, so a listener that outlives the screen that made it
        // does not hold on to that screen.
        this.context = context.getApplicationContext();
    }

    public void loadDataIfStale(int dataType) {
        if (dataType != AppFlags.DEALS_DATA_TYPE) {
            return;
        }
        boolean citiesStale = areCitiesStale();
        if (citiesStale) {
            // Cities are queued before pages, as two separate one-task batches.
            TaskManager.getInstance().enqueueTasks(new WebTask[]{new WebTask(this, RequestType.FETCH_CITIES, null, null)});
        }
        // Stale cities force a page reload too; with fresh cities, pages are fetched only when the
        // pages query returns no rows or no cursor, which count reports as 0.
        if (citiesStale || count(PagesTable.PAGES_URI) == 0) {
            TaskManager.getInstance().enqueueTasks(new WebTask[]{new WebTask(this, RequestType.FETCH_PAGES, null, null)});
        }
    }

    private boolean areCitiesStale() {
        Cursor cursor = context.getContentResolver().query(CityTable.CITIES_URI,
                new String[]{CityColumn.EXPIRES_AT.getColumnName()}, null, null, null);
        if (cursor == null) {
            return true;
        }
        try {
            if (cursor.getCount() == 0) {
                return true;
            }
            // Expiry strings must end in a numeric offset after the seconds, such as "+0100"; one
            // row that fails to parse makes the whole set stale through the ParseException catch.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
            Date now = new Date();
            // A single expired or null expires_at row is enough to return true; every row must lie
            // in the future for false.
            while (cursor.moveToNext()) {
                String expiresAt = cursor.getString(0);
                if (expiresAt == null || format.parse(expiresAt).before(now)) {
                    return true;
                }
            }
            return false;
        } catch (ParseException e) {
            return true;
        } finally {
            // Runs on every return path, including the early returns inside the loop.
            cursor.close();
        }
    }

    private int count(android.net.Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    @Override
    public void onResult(int resultCode, WebTask task) {
        // Only result code 3 with an error attached is logged; every other result is ignored.
        if (resultCode == 3 && task.error != null) {
            Log.w("SplashTaskListener", "request " + task.type + " failed: " + task.error.code + " " + task.error.message);
        }
    }
}
