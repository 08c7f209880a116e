/*
 * Stores push notifications and registration settings in a SQLite file named bxc.db at schema
 * version 3, and the helper base class creates or upgrades it through SchemaMigrator. Settings are
 * name/value text rows in a setting table: writes update the row and insert one when nothing
 * matched, and reads take the first matching row. Null strings are stored as empty text and read
 * back as null, tags are joined with commas, booleans are stored as true or false text, and dates
 * as epoch milliseconds. Notifications go into a notification table with their extras in
 * notification_extras, linked by rowid, and purging keeps the newest maxNotifications rows by
 * date.
 */
package io.boxcar.push.storage.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import io.boxcar.push.model.BXCNotification;
import io.boxcar.push.storage.DuplicateException;
import io.boxcar.push.storage.StorageException;
import io.boxcar.push.storage.PushStorage;
import io.boxcar.push.storage.Transaction;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public final class SqliteStorage extends SQLiteOpenHelper implements PushStorage {
    /**
     * Notification table columns plus SQLite's implicit rowid, which notification_extras.notif_id
     * refers to.
     */
    protected static final String[] notificationColumns = new String[]{"notification_id", "body", "badge", "sound", "content_available", "rich_push", "date", "url", "state", "rowid"};
    /**
     * Columns of notification_extras; notif_id holds the rowid of the owning notification row, as
     * saveNotification writes it.
     */
    protected static final String[] extraColumns = new String[]{"key", "value", "notif_id", "rowid"};
    private static final String DATABASE_NAME = "bxc.db";
    /**
     * Number of newest notifications that purgeOldNotifications keeps; the constructor sets it to
     * 100.
     */
    protected int maxNotifications;
    /**
     * Tag passed to every Log call in this class.
     */
    private final String logTag;

    public SqliteStorage(Context context, String logTag) {
        // Version 3 goes to the helper: a new file triggers onCreate, and a file with a lower
        // stored version triggers onUpgrade on first open.
        super(context, DATABASE_NAME, null, 3);
        this.maxNotifications = 100;
        this.logTag = logTag;
    }

    /**
     * Updates the row by name first and inserts only when the update changed no row, so a name
     * keeps a single row. For example, the first call for app_id updates 0 rows and inserts, and a
     * second call updates 1 row. Any failure, including failing to open the database, becomes
     * StorageException.
     */
    private void putSetting(String name, String value) throws StorageException {
        try {
            ContentValues values = new ContentValues();
            values.put("value", value);
            if (getWritableDatabase().update("setting", values, "name = ?", new String[]{name}) == 0) {
                values = new ContentValues();
                values.put("name", name);
                values.put("value", value);
                getWritableDatabase().insert("setting", null, values);
            }
        } catch (Exception e) {
            throw new StorageException("Unexpected db exception", e);
        }
    }

    /**
     * Stores the value as the text true or false, which getSettingBoolean parses back.
     */
    private void putBooleanSetting(String name, boolean value) throws StorageException {
        putSetting(name, Boolean.toString(value));
    }

    /**
     * Dates are stored as epoch milliseconds in text; a non-numeric value surfaces as
     * StorageException.
     */
    private Date getSettingDate(String name) throws StorageException {
        Cursor cursor = null;
        try {
            // The name is bound through the ? placeholder rather than spliced into the SQL text.
            String query = SQLiteQueryBuilder.buildQueryString(false, "setting", new String[]{"name", "value"}, "name = ?", null, null, null, null);
            cursor = getWritableDatabase().rawQuery(query, new String[]{name});
            // Only the first matching row is read; when no row exists the result is null, not an
            // exception.
            if (cursor.moveToFirst()) {
                String value = cursor.getString(cursor.getColumnIndex("value"));
                return new Date(Long.parseLong(value));
            }
            return null;
        } catch (Exception e) {
            throw new StorageException("Unexpected db exception", e);
        } finally {
            // Closing in finally releases the cursor after a return, after a parse failure and
            // after a query failure alike.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the raw text of the first row with this name, or null when there is none; the public
     * getters turn stored empty text into null themselves.
     */
    private String getSetting(String name) throws StorageException {
        Cursor cursor = null;
        try {
            String query = SQLiteQueryBuilder.buildQueryString(false, "setting", new String[]{"name", "value"}, "name = ?", null, null, null, null);
            cursor = getWritableDatabase().rawQuery(query, new String[]{name});
            if (cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndex("value"));
            }
            return null;
        } catch (Exception e) {
            throw new StorageException("Unexpected db exception", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * A missing setting reads as false, and so does any text other than true in any letter case,
     * as Boolean.parseBoolean decides.
     */
    private boolean getSettingBoolean(String name) throws StorageException {
        String value = getSetting(name);
        if (value == null) {
            return false;
        }
        return Boolean.parseBoolean(value);
    }

    // ids of notifications beyond the newest maxNotifications
    private List<String> getOverflowNotificationIds() throws StorageException {
        Cursor cursor = null;
        List<String> ids = new ArrayList<String>();
        try {
            // The subquery selects the newest maxNotifications ids by date, and the outer distinct
            // query returns every id not among them. For example, with 100 kept and 103 rows, the
            // three oldest ids come back. The limit is concatenated into the SQL as an int.
            String query = SQLiteQueryBuilder.buildQueryString(true, "notification", new String[]{"notification_id"},
                    "notification_id NOT IN (SELECT notification_id FROM notification ORDER BY date DESC LIMIT "
                    + maxNotifications + ")", null, null, null, null);
            // The query has no placeholders, so an empty argument array is passed.
            cursor = getWritableDatabase().rawQuery(query, new String[0]);
            if (cursor.moveToFirst()) {
                // Walks every row from the first until the cursor passes the end; an empty result
                // skips the loop and returns an empty list.
                while (!cursor.isAfterLast()) {
                    ids.add(cursor.getString(cursor.getColumnIndex("notification_id")));
                    cursor.moveToNext();
                }
            }
            return ids;
        } catch (Exception e) {
            throw new StorageException("Unexpected db exception", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public Transaction beginTransaction(boolean readonly) {
        // The transaction starts on the readable or the writable database, and the returned
        // SqliteTransaction records which one, so endTransaction can end it on the matching
        // handle.
        String.format("Started %s transaction", readonly ? "read" : "write");
        (readonly ? getReadableDatabase() : getWritableDatabase()).beginTransaction();
        return new SqliteTransaction(this, readonly);
    }

    @Override
    public void purgeOldNotifications() throws StorageException {
        try {
            List<String> overflow = getOverflowNotificationIds();
            SQLiteDatabase db = getWritableDatabase();
            for (String id : overflow) {
                getWritableDatabase().delete("notification_extras", "notif_id in (SELECT m.rowid FROM notification_extras q INNER JOIN notification m ON q.notif_id = m.rowid AND m.notification_id = ? )", new String[]{id});
                db.delete("notification", "notification_id = ? ", new String[]{id});
            }
        } catch (Exception e) {
            throw new StorageException("Unexpected db exception", e);
        }
    }

    @Override
    public void endTransaction(Transaction transaction) {
        String str;
        Object[] objArr = new Object[1];
        // Throws ClassCastException for any Transaction not made by beginTransaction.
        if (((SqliteTransaction) transaction).isReadOnly()) {
            str = "Read-only transaction %s";
            objArr[0] = ((SqliteTransaction) transaction).isSuccessful() ? "finished successfully" : "failed";
        } else {
            str = "%s transaction";
            objArr[0] = ((SqliteTransaction) transaction).isSuccessful() ? "Committing" : "Rollingback";
        }
        String.format(str, objArr);
        SQLiteDatabase db = ((SqliteTransaction) transaction).isReadOnly() ? getReadableDatabase() : getWritableDatabase();
        // Without setTransactionSuccessful, the following endTransaction rolls back every change
        // made since beginTransaction.
        if (((SqliteTransaction) transaction).isSuccessful()) {
            db.setTransactionSuccessful();
        }
        db.endTransaction();
    }

    @Override
    public void saveNotification(BXCNotification notification) throws StorageException {
        // Inserts the notification row first, then one notification_extras row for each extra
        // entry, each linked to the new rowid.
        new StringBuilder("Storing notification with id: ").append(notification.getId()).append(" and body: ").append(notification.getBody());
        try {
            ContentValues values = new ContentValues();
            values.put("notification_id", notification.getId());
            values.put("body", notification.getBody());
            values.put("badge", Integer.valueOf(notification.getBadge()));
            // A null timestamp throws NullPointerException, reported as StorageException.
            values.put("date", Long.valueOf(notification.getTimestamp().getTime()));
            values.put("rich_push", Integer.valueOf(notification.isRichPush() ? 1 : 0));
            // Sound and url are left out of the insert when they are null instead of being written
            // as null values.
            if (notification.getSound() != null) {
                values.put("sound", notification.getSound());
            }
            values.put("content_available", Integer.valueOf(notification.isContentAvailable() ? 1 : 0));
            if (notification.getUrl() != null) {
                values.put("url", notification.getUrl());
            }
            // Every new notification is stored with state 0.
            values.put("state", Integer.valueOf(0));
            // insertOrThrow raises SQLiteConstraintException on a constraint violation instead of
            // returning -1 as insert does, so the catch below can report a duplicate.
            long newRowId = getWritableDatabase().insertOrThrow("notification", null, values);
            // These inserts are not wrapped in a transaction here: if one extra fails, the
            // notification row and the earlier extras remain unless the caller's transaction rolls
            // back. A null extras map fails with NullPointerException, which is reported as
            // StorageException.
            for (Map.Entry<String, String> entry : notification.getExtras().entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                values = new ContentValues();
                values.put("key", key);
                values.put("value", value);
                values.put("notif_id", Long.valueOf(newRowId));
                getWritableDatabase().insertOrThrow("notification_extras", null, values);
            }
        } catch (SQLiteConstraintException e) {
            Log.e(this.logTag, "Duplicated message", e);
            throw new DuplicateException("Unable to insert duplicate messages");
        } catch (Exception e2) {
            Log.e(this.logTag, "Unexpected db exception", e2);
            throw new StorageException("Unexpected db exception", e2);
        }
    }

    @Override
    public void setRegistrationId(String registrationId) throws StorageException {
        // Null is stored as empty text, which getRegistrationId turns back into null;
        // setLastAlias, setLastDeviceName, setAppId and setConfigFingerprint follow the same rule.
        if (registrationId == null) {
            registrationId = "";
        }
        putSetting("registration_id", registrationId);
    }

    /**
     * Writes the date as epoch milliseconds; a null date fails with StorageException.
     */
    @Override
    public void setLastRegistration(Date lastRegistrationDate) throws StorageException {
        try {
            ContentValues values = new ContentValues();
            // Uses the same update-then-insert steps as putSetting, but stores the value as
            // decimal epoch milliseconds, the form getSettingDate parses.
            values.put("value", Long.toString(lastRegistrationDate.getTime()));
            if (getWritableDatabase().update("setting", values, "name = ?", new String[]{"last_registration"}) == 0) {
                values = new ContentValues();
                values.put("name", "last_registration");
                values.put("value", Long.toString(lastRegistrationDate.getTime()));
                getWritableDatabase().insert("setting", null, values);
            }
        } catch (Exception e) {
            throw new StorageException("Unexpected db exception", e);
        }
    }

    @Override
    public void setLastTags(List<String> lastTags) throws StorageException {
        if (lastTags == null) {
            lastTags = new ArrayList<String>();
        }
        StringBuffer buff = new StringBuffer("");
        Iterator<String> iterator = lastTags.iterator();
        while (iterator.hasNext()) {
            buff.append(iterator.next());
            if (iterator.hasNext()) {
                buff.append(',');
            }
        }
        putSetting("last_tags", buff.toString());
    }

    @Override
    public Date getLastRegistration() throws StorageException {
        // Returns null when no registration date has been stored.
        return getSettingDate("last_registration");
    }

    @Override
    public void setLastAlias(String lastAlias) throws StorageException {
        if (lastAlias == null) {
            lastAlias = "";
        }
        putSetting("last_alias", lastAlias);
    }

    @Override
    public void setLastRegisterSuccess(boolean success) throws StorageException {
        putBooleanSetting("last_register_success", success);
    }

    @Override
    public String getRegistrationId() throws StorageException {
        String registrationId = getSetting("registration_id");
        // Both stored empty text and a missing row give null.
        return (registrationId == null || !registrationId.equals("")) ? registrationId : null;
    }

    @Override
    public void setLastDeviceName(String lastDeviceName) throws StorageException {
        if (lastDeviceName == null) {
            lastDeviceName = "";
        }
        putSetting("last_device_name", lastDeviceName);
    }

    @Override
    public List<String> getLastTags() throws StorageException {
        String tagStr = getSetting("last_tags");
        List<String> result = new ArrayList();
        if (tagStr != null) {
            StringTokenizer strToken = new StringTokenizer(tagStr, ",");
            while (strToken.hasMoreTokens()) {
                result.add(strToken.nextToken().trim());
            }
        }
        return result;
    }

    @Override
    public void setAppId(String appId) throws StorageException {
        if (appId == null) {
            appId = "";
        }
        putSetting("app_id", appId);
    }

    @Override
    public String getLastAlias() throws StorageException {
        String lastAlias = getSetting("last_alias");
        return (lastAlias == null || !lastAlias.equals("")) ? lastAlias : null;
    }

    @Override
    public void setConfigFingerprint(String fingerprint) throws StorageException {
        if (fingerprint == null) {
            fingerprint = "";
        }
        putSetting("config_fingerprint", fingerprint);
    }

    @Override
    public String getLastDeviceName() throws StorageException {
        String lastDeviceName = getSetting("last_device_name");
        return (lastDeviceName == null || !lastDeviceName.equals("")) ? lastDeviceName : null;
    }

    @Override
    public String getAppId() throws StorageException {
        String appId = getSetting("app_id");
        return (appId == null || !appId.equals("")) ? appId : null;
    }

    @Override
    public String getConfigFingerprint() throws StorageException {
        String fingerprint = getSetting("config_fingerprint");
        return (fingerprint == null || !fingerprint.equals("")) ? fingerprint : null;
    }

    @Override
    public boolean isUnregistered() throws StorageException {
        // Reads the unregister setting as a boolean; a missing row reads as false.
        return getSettingBoolean("unregister");
    }

    @Override
    public void clearUnregistered() throws StorageException {
        // Writes false instead of deleting the row, so isUnregistered reads false afterwards.
        putBooleanSetting("unregister", false);
    }

    @Override
    public boolean isLastRegisterSuccess() throws StorageException {
        // Reads false until setLastRegisterSuccess has stored a value.
        return getSettingBoolean("last_register_success");
    }

    /**
     * Creation errors are logged and rethrown, so the helper rolls the creation back and tries it
     * again on the next open.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i(this.logTag, "Creating database...");
        try {
            // SchemaMigrator builds the version 3 schema in this new database.
            SchemaMigrator.createDatabase(db);
            Log.i(this.logTag, "Database created");
        } catch (Exception e) {
            Log.e(this.logTag, "Unable to create database", e);
            throw e;
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(this.logTag, String.format("Upgrading database from version %d to version %d...", new Object[]{Integer.valueOf(oldVersion), Integer.valueOf(newVersion)}));
        try {
            SchemaMigrator.upgradeDatabase(oldVersion, newVersion, db);
            Log.i(this.logTag, "Database successfully upgraded");
        } catch (Exception e) {
            Log.e(this.logTag, "Unable to upgrade database", e);
            throw e;
        }
    }
}
