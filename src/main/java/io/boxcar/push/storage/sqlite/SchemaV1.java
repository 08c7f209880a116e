/*
 * Builds the base schema: a notification table keyed by notification id with an index on date, and
 * a setting table of name/value pairs. upgrade does nothing at this level, so subclasses can call
 * super.upgrade as the end of their chain.
 */
package io.boxcar.push.storage.sqlite;

import android.database.sqlite.SQLiteDatabase;

public class SchemaV1 implements Migration {

    @Override
    public void create(int version, SQLiteDatabase db) {
        db.execSQL("CREATE TABLE notification ("
                + " notification_id TEXT NOT NULL,"
                + " date INTEGER NOT NULL,"
                + " badge INTEGER NOT NULL,"
                + " body TEXT NOT NULL,"
                + " sound TEXT,"
                + " rich_push INTEGER NOT NULL,"
                + " url TEXT,"
                + " state INTEGER NOT NULL,"
                + " PRIMARY KEY (notification_id)"
                + " )");
        db.execSQL("CREATE TABLE setting ("
                + " name TEXT PRIMARY KEY NOT NULL,"
                + " value TEXT)");
        db.execSQL("CREATE INDEX notification_date_idx ON notification(date)");
    }

    @Override
    public void upgrade(int version, SQLiteDatabase db) {
        // Base schema has nothing to upgrade
    }
}
