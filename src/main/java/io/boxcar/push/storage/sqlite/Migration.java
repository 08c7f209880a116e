/*
 * Schema step that creates a SQLite database or upgrades it, given a version number.
 */
package io.boxcar.push.storage.sqlite;

import android.database.sqlite.SQLiteDatabase;

public interface Migration {
    void create(int version, SQLiteDatabase db);

    void upgrade(int version, SQLiteDatabase db);
}
