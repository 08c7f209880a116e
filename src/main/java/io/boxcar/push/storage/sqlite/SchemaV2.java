/*
 * Adds a notification_extras table of key/value rows linked to a notification through its rowid.
 * create builds the V1 tables first, because the foreign key refers to notification. upgrade adds
 * the table only when version is below 2, after any earlier steps from super.upgrade.
 */
package io.boxcar.push.storage.sqlite;

import android.database.sqlite.SQLiteDatabase;

public class SchemaV2 extends SchemaV1 {
    @Override
    public void create(int version, SQLiteDatabase db) {
        super.create(version, db);
        db.execSQL("CREATE TABLE notification_extras (" +
                " key TEXT NOT NULL," +
                " value TEXT NOT NULL," +
                " notif_id INTEGER," +
                " FOREIGN KEY( notif_id ) REFERENCES notification (rowid))");
    }

    @Override
    public void upgrade(int version, SQLiteDatabase db) {
        if (version < 2) {
            super.upgrade(version, db);
            db.execSQL("CREATE TABLE notification_extras (" +
                    " key TEXT NOT NULL," +
                    " value TEXT NOT NULL," +
                    " notif_id INTEGER," +
                    " FOREIGN KEY( notif_id ) REFERENCES notification (rowid))");
        }
    }
}
