/*
 * Chooses a Migration for creating or upgrading the push database from a static map keyed by
 * target version. An upgrade uses the entry for newVersion and passes oldVersion to it; for
 * example, newVersion 2 runs SchemaV2.upgrade(oldVersion, db). Creation always uses the version 3
 * entry and passes 1 to its create.
 */
package io.boxcar.push.storage.sqlite;

import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

public final class SchemaMigrator {

    private static Map<Integer, Migration> migrations = new HashMap<Integer, Migration>();

    static {
        migrations.put(2, new SchemaV2());
        migrations.put(3, new SchemaV3());
    }

    public static void upgradeDatabase(int oldVersion, int newVersion, SQLiteDatabase db) {
        Migration migrator = migrations.get(Integer.valueOf(newVersion));
        // unknown target versions fall back to the version 3 migration
        if (migrator == null) {
            migrator = new SchemaV3();
        }
        migrator.upgrade(oldVersion, db);
    }

    public static void createDatabase(SQLiteDatabase db) {
        Migration migrator = migrations.get(Integer.valueOf(3));
        if (migrator == null) {
            migrator = new SchemaV3();
        }
        migrator.create(1, db);
    }
}
