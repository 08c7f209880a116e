/*
 * Both create and upgrade run the V2 work through super first, since the ALTER needs the
 * notification table to exist. Upgrading from 1 therefore adds notification_extras and then the
 * column, while upgrading from 2 adds only the column. Existing rows get 0.
 */
package io.boxcar.push.storage.sqlite;

import android.database.sqlite.SQLiteDatabase;

/**
 * SqliteStorage Schema: V3
 * <p/>
 * V3 introduces 'content_available' to the notification table
 */
public final class SchemaV3 extends SchemaV2 {
    @Override
    public final void create(final int version, final SQLiteDatabase db) {
        super.create(version, db);
        db.execSQL("ALTER TABLE notification ADD COLUMN content_available INTEGER NOT NULL DEFAULT 0");
    }

    @Override
    public final void upgrade(final int version, final SQLiteDatabase db) {
        if (version < 3) {
            super.upgrade(version, db);
            db.execSQL("ALTER TABLE notification ADD COLUMN content_available INTEGER NOT NULL DEFAULT 0");
        }
    }
}
