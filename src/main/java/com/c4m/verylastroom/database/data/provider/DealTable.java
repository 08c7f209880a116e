/*
 * Holds the SQL for the deals table: a twenty-five-column schema with a name index, a versioned
 * upgrade that can rebuild the table to add five later columns, and a parameterized insert filled
 * by bindValues. Columns follow one fixed order, position first, then id, then the rest. That
 * order repeats in PROJECTION, buildInsertSql, createTable, the migration's temporary table and
 * its copy, and the bind indexes, so all of them must change together. The id, not the position,
 * is the primary key, and an insert with an existing id replaces the stored deal.
 */
package com.c4m.verylastroom.database.data.provider;

import static com.c4m.verylastroom.database.data.provider.DealColumns.*;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.util.Log;

/**
 * Definitions for the deals data table.
 */
public final class DealTable extends ProviderContract {

    // Log tag
    private static final String TAG = DealTable.class.getSimpleName();

    // Table name
    private static final String TABLE_NAME = "deals";

    // Request URIs for Deals
    public static final Uri DEALS_URI = Uri.parse(CONTENT_URI + "/deals");

    // Projection
    public static final String[] PROJECTION = {
            POSITION.getColumnName(),
            ID.getColumnName(),
            NAME.getColumnName(),
            CITY_ID.getColumnName(),
            BAR.getColumnName(),
            BDR.getColumnName(),
            CURRENCY.getColumnName(),
            GUEST_NB.getColumnName(),
            IS_CANCELABLE.getColumnName(),
            IS_REFUNDABLE.getColumnName(),
            STATUS.getColumnName(),
            START_AT.getColumnName(),
            END_AT.getColumnName(),
            SCHEDULED_DATE.getColumnName(),
            DISCOUNT_FORMULA.getColumnName(),
            HOTEL_ID.getColumnName(),
            MBP.getColumnName(),
            MIN_STAY.getColumnName(),
            MAX_STAY.getColumnName(),
            MARKETING_CITY.getColumnName(),
            MULTINIGHTRULES_JSON.getColumnName(),
            ADDEDVALUES_JSON.getColumnName(),
            MULTINIGHTRULES_DEALDETAILS_JSON.getColumnName(),
            ADDEDVALUES_DEALDETAILS_JSON.getColumnName(),
            ADDED_VALUES_BAR_COMPLEMENT.getColumnName()
    };


    // Constructors

    private DealTable() {
        // Reaches ProviderContract's package-private constructor. The class is used only through
        // its static members.
        super((byte) 0);
    }


    // SQL

    static String buildInsertSql() {

        // Twenty-five placeholders, one per listed column. bindValues fills them in order, from 1
        // for position and 2 for id through 25 for the bar complement.
        return "INSERT INTO " + TABLE_NAME + " ( " +
                POSITION.getColumnName() + ", " +
                ID.getColumnName() + ", " +
                NAME.getColumnName() + ", " +
                CITY_ID.getColumnName() + ", " +
                BAR.getColumnName() + ", " +
                BDR.getColumnName() + ", " +
                CURRENCY.getColumnName() + ", " +
                GUEST_NB.getColumnName() + ", " +
                IS_CANCELABLE.getColumnName() + ", " +
                IS_REFUNDABLE.getColumnName() + ", " +
                STATUS.getColumnName() + ", " +
                START_AT.getColumnName() + ", " +
                END_AT.getColumnName() + ", " +
                SCHEDULED_DATE.getColumnName() + ", " +
                DISCOUNT_FORMULA.getColumnName() + ", " +
                HOTEL_ID.getColumnName() + ", " +
                MBP.getColumnName() + ", " +
                MIN_STAY.getColumnName() + ", " +
                MAX_STAY.getColumnName() + ", " +
                MARKETING_CITY.getColumnName() + ", " +
                MULTINIGHTRULES_JSON.getColumnName() + ", " +
                ADDEDVALUES_JSON.getColumnName() + ", " +
                MULTINIGHTRULES_DEALDETAILS_JSON.getColumnName() + ", " +
                ADDEDVALUES_DEALDETAILS_JSON.getColumnName() + ", " +
                ADDED_VALUES_BAR_COMPLEMENT.getColumnName() +
                " ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    }

    public static void createTable(SQLiteDatabase db) {

        // The primary key is the id. Position is listed first only to fix the column order. Text
        // columns default to '', numeric ones to 0, and the two flags to false. ON CONFLICT
        // REPLACE means reinserting a deal with the same id deletes the old row first, so the
        // table never holds two rows for one id.
        db.execSQL("CREATE TABLE " + TABLE_NAME +
                " (" +
                POSITION.getColumnName() + " " + POSITION.getColumnType() + ", " +
                ID.getColumnName() + " " + ID.getColumnType() + " DEFAULT 0" + ", " +
                NAME.getColumnName() + " " + NAME.getColumnType() + " DEFAULT ''" + ", " +
                CITY_ID.getColumnName() + " " + CITY_ID.getColumnType() + " DEFAULT 0" + ", " +
                BAR.getColumnName() + " " + BAR.getColumnType() + " DEFAULT ''" + ", " +
                BDR.getColumnName() + " " + BDR.getColumnType() + " DEFAULT ''" + ", " +
                CURRENCY.getColumnName() + " " + CURRENCY.getColumnType() + " DEFAULT ''" + ", " +
                GUEST_NB.getColumnName() + " " + GUEST_NB.getColumnType() + " DEFAULT 0" + ", " +
                IS_CANCELABLE.getColumnName() + " " + IS_CANCELABLE.getColumnType() + " DEFAULT false" + ", " +
                IS_REFUNDABLE.getColumnName() + " " + IS_REFUNDABLE.getColumnType() + " DEFAULT false" + ", " +
                STATUS.getColumnName() + " " + STATUS.getColumnType() + " DEFAULT ''" + ", " +
                START_AT.getColumnName() + " " + START_AT.getColumnType() + " DEFAULT ''" + ", " +
                END_AT.getColumnName() + " " + END_AT.getColumnType() + " DEFAULT ''" + ", " +
                SCHEDULED_DATE.getColumnName() + " " + SCHEDULED_DATE.getColumnType() + " DEFAULT ''" + ", " +
                DISCOUNT_FORMULA.getColumnName() + " " + DISCOUNT_FORMULA.getColumnType() + " DEFAULT ''" + ", " +
                HOTEL_ID.getColumnName() + " " + HOTEL_ID.getColumnType() + " DEFAULT 0" + ", " +
                MBP.getColumnName() + " " + MBP.getColumnType() + " DEFAULT 0" + ", " +
                MIN_STAY.getColumnName() + " " + MIN_STAY.getColumnType() + " DEFAULT 0" + ", " +
                MAX_STAY.getColumnName() + " " + MAX_STAY.getColumnType() + " DEFAULT 0" + ", " +
                MARKETING_CITY.getColumnName() + " " + MARKETING_CITY.getColumnType() + " DEFAULT ''" + ", " +
                MULTINIGHTRULES_JSON.getColumnName() + " " + MULTINIGHTRULES_JSON.getColumnType() + " DEFAULT ''" + ", " +
                ADDEDVALUES_JSON.getColumnName() + " " + ADDEDVALUES_JSON.getColumnType() + " DEFAULT ''" + ", " +
                MULTINIGHTRULES_DEALDETAILS_JSON.getColumnName() + " " + MULTINIGHTRULES_DEALDETAILS_JSON.getColumnType() + " DEFAULT ''" + ", " +
                ADDEDVALUES_DEALDETAILS_JSON.getColumnName() + " " + ADDEDVALUES_DEALDETAILS_JSON.getColumnType() + " DEFAULT ''" + ", " +
                ADDED_VALUES_BAR_COMPLEMENT.getColumnName() + " " + ADDED_VALUES_BAR_COMPLEMENT.getColumnType() + " DEFAULT 0" +
                ", PRIMARY KEY (" + ID.getColumnName() +
                ") ON CONFLICT REPLACE" +
                ");");

        // Builds the deals_name index on the name column together with the table.
        db.execSQL("CREATE INDEX " + TABLE_NAME + "_name" +
                " on " + TABLE_NAME + "(" + NAME.getColumnName() + ");");
    }

    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {

        // version records how far the schema has been brought. Each branch may advance it, and the
        // final check compares it with newVersion.
        int version = oldVersion;

        // A non-positive old version skips migration entirely. The table is dropped and rebuilt
        // empty at the current schema, losing all stored deals.
        if (version <= 0) {

            Log.i(TAG, "Upgrading from version " + version + " to " + newVersion + ", data will be lost!");
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
            createTable(db);
            version = newVersion;
        } else {

            // Old versions 1 through 5 are rebuilt in four steps. A temporary table with all
            // twenty-five columns is created, the twenty older columns are copied into it, the old
            // table is dropped, and the new one is renamed. Old versions above 5 skip this block
            // and leave version unchanged.
            if (version <= 5) {

                // Migrate the table to the version 5 schema
                // The temporary table has the current column set and, like createTable, replaces a
                // row on a duplicate id.
                db.execSQL("CREATE TABLE " + TABLE_NAME + "_tmp" +
                        " (" +
                        POSITION.getColumnName() + " " + POSITION.getColumnType() + ", " +
                        ID.getColumnName() + " " + ID.getColumnType() + " DEFAULT 0" + ", " +
                        NAME.getColumnName() + " " + NAME.getColumnType() + " DEFAULT ''" + ", " +
                        CITY_ID.getColumnName() + " " + CITY_ID.getColumnType() + " DEFAULT 0" + ", " +
                        BAR.getColumnName() + " " + BAR.getColumnType() + " DEFAULT ''" + ", " +
                        BDR.getColumnName() + " " + BDR.getColumnType() + " DEFAULT ''" + ", " +
                        CURRENCY.getColumnName() + " " + CURRENCY.getColumnType() + " DEFAULT ''" + ", " +
                        GUEST_NB.getColumnName() + " " + GUEST_NB.getColumnType() + " DEFAULT 0" + ", " +
                        IS_CANCELABLE.getColumnName() + " " + IS_CANCELABLE.getColumnType() + " DEFAULT false" + ", " +
                        IS_REFUNDABLE.getColumnName() + " " + IS_REFUNDABLE.getColumnType() + " DEFAULT false" + ", " +
                        STATUS.getColumnName() + " " + STATUS.getColumnType() + " DEFAULT ''" + ", " +
                        START_AT.getColumnName() + " " + START_AT.getColumnType() + " DEFAULT ''" + ", " +
                        END_AT.getColumnName() + " " + END_AT.getColumnType() + " DEFAULT ''" + ", " +
                        SCHEDULED_DATE.getColumnName() + " " + SCHEDULED_DATE.getColumnType() + " DEFAULT ''" + ", " +
                        DISCOUNT_FORMULA.getColumnName() + " " + DISCOUNT_FORMULA.getColumnType() + " DEFAULT ''" + ", " +
                        HOTEL_ID.getColumnName() + " " + HOTEL_ID.getColumnType() + " DEFAULT 0" + ", " +
                        MBP.getColumnName() + " " + MBP.getColumnType() + " DEFAULT 0" + ", " +
                        MIN_STAY.getColumnName() + " " + MIN_STAY.getColumnType() + " DEFAULT 0" + ", " +
                        MAX_STAY.getColumnName() + " " + MAX_STAY.getColumnType() + " DEFAULT 0" + ", " +
                        MARKETING_CITY.getColumnName() + " " + MARKETING_CITY.getColumnType() + " DEFAULT ''" + ", " +
                        MULTINIGHTRULES_JSON.getColumnName() + " " + MULTINIGHTRULES_JSON.getColumnType() + " DEFAULT ''" + ", " +
                        ADDEDVALUES_JSON.getColumnName() + " " + ADDEDVALUES_JSON.getColumnType() + " DEFAULT ''" + ", " +
                        MULTINIGHTRULES_DEALDETAILS_JSON.getColumnName() + " " + MULTINIGHTRULES_DEALDETAILS_JSON.getColumnType() + " DEFAULT ''" + ", " +
                        ADDEDVALUES_DEALDETAILS_JSON.getColumnName() + " " + ADDEDVALUES_DEALDETAILS_JSON.getColumnType() + " DEFAULT ''" + ", " +
                        ADDED_VALUES_BAR_COMPLEMENT.getColumnName() + " " + ADDED_VALUES_BAR_COMPLEMENT.getColumnType() + " DEFAULT 0" +
                        ", PRIMARY KEY (" + ID.getColumnName() + 
                        ") ON CONFLICT REPLACE" +
                        ");");

                // INSERT ... SELECT maps values by position, not by name, so the selected
                // expressions must follow the temporary table's column order exactly. The old
                // table must already have the twenty columns up to the marketing city, or this
                // statement fails. The five newer columns get literals: '' for each of the four
                // JSON texts, and -1 for the bar complement rather than the column default 0. So a
                // migrated deal ends up with empty JSON columns and a bar complement of -1.
                db.execSQL("INSERT INTO  " + TABLE_NAME + "_tmp SELECT " +
                        POSITION.getColumnName() + " " + POSITION.getColumnType() + ", " +
                        ID.getColumnName() + " " + ID.getColumnType() + ", " +
                        NAME.getColumnName() + " " + NAME.getColumnType() + ", " +
                        CITY_ID.getColumnName() + " " + CITY_ID.getColumnType() + ", " +
                        BAR.getColumnName() + " " + BAR.getColumnType() + ", " +
                        BDR.getColumnName() + " " + BDR.getColumnType() + ", " +
                        CURRENCY.getColumnName() + " " + CURRENCY.getColumnType() + ", " +
                        GUEST_NB.getColumnName() + " " + GUEST_NB.getColumnType() + ", " +
                        IS_CANCELABLE.getColumnName() + " " + IS_CANCELABLE.getColumnType() + ", " +
                        IS_REFUNDABLE.getColumnName() + " " + IS_REFUNDABLE.getColumnType() + ", " +
                        STATUS.getColumnName() + " " + STATUS.getColumnType() + ", " +
                        START_AT.getColumnName() + " " + START_AT.getColumnType() + ", " +
                        END_AT.getColumnName() + " " + END_AT.getColumnType() + ", " +
                        SCHEDULED_DATE.getColumnName() + " " + SCHEDULED_DATE.getColumnType() + ", " +
                        DISCOUNT_FORMULA.getColumnName() + " " + DISCOUNT_FORMULA.getColumnType() + ", " +
                        HOTEL_ID.getColumnName() + " " + HOTEL_ID.getColumnType() + ", " +
                        MBP.getColumnName() + " " + MBP.getColumnType() + ", " +
                        MIN_STAY.getColumnName() + " " + MIN_STAY.getColumnType() + ", " +
                        MAX_STAY.getColumnName() + " " + MAX_STAY.getColumnType() + ", " +
                        MARKETING_CITY.getColumnName() + " " + MARKETING_CITY.getColumnType() + ", " +
                        "'', " + // MULTINIGHTRULES_JSON
                        "'', " + // ADDEDVALUES_JSON
                        "'', " + // MULTINIGHTRULES_DEALDETAILS_JSON
                        "'', " + // ADDEDVALUES_DEALDETAILS_JSON
                        "-1" + // ADDED_VALUES_BAR_COMPLEMENT
                        " FROM " + TABLE_NAME + ";");
                // The old table must be dropped before the rename, because deals_tmp cannot take
                // the name deals while a table of that name still exists.
                db.execSQL("DROP TABLE " + TABLE_NAME + ";");

                // After the rename, the deals table holds the full current column set with every
                // copied row.
                db.execSQL("ALTER TABLE " + TABLE_NAME + "_tmp" +
                        " RENAME TO " + TABLE_NAME + ";");

                // A rebuilt schema is recorded as version 5 whatever oldVersion was, so the final
                // check passes only when newVersion is 5.
                version = 5;
            }
        }

        // Traces: 0 to 5 drops and rebuilds and passes. 3 to 5 migrates and passes. 6 to 6 passes
        // untouched. 6 to 7 leaves version at 6, and 3 to 6 leaves it at 5, so both throw.
        if (version != newVersion) throw new IllegalStateException("Error upgrading the database to version "
                + newVersion);
    }


    // Statement binding

    static void bindValues(SQLiteStatement statement, ContentValues values) {

        // Position and id are unboxed longs and must be present in values. getAsLong returns null
        // for a missing or unconvertible key, and unboxing that null throws NullPointerException.
        statement.bindLong(1,
                values.getAsLong(POSITION.getColumnName()));
        statement.bindLong(2,
                values.getAsLong(ID.getColumnName()));

        String name = values.getAsString(NAME.getColumnName());
        // As with every string column here, a null name is bound as '', so stored text is never
        // NULL and matches the column defaults.
        statement.bindString(3,
                name == null ? "" : name);

        // The city id, guest count, hotel id, MBP and the two stays follow the same rule as
        // position: each must be present, since a null from getAsLong cannot be unboxed.
        statement.bindLong(4,
                values.getAsLong(CITY_ID.getColumnName()));

        String bar = values.getAsString(BAR.getColumnName());
        statement.bindString(5,
                bar == null ? "" : bar);

        String bdr = values.getAsString(BDR.getColumnName());
        statement.bindString(6,
                bdr == null ? "" : bdr);

        String currency = values.getAsString(CURRENCY.getColumnName());
        statement.bindString(7,
                currency == null ? "" : currency);
        statement.bindLong(8,
                values.getAsLong(GUEST_NB.getColumnName()));
        // The cancelable and refundable flags are read as longs, so callers must store them as
        // numbers such as 1 or 0. getAsLong yields null for a value it cannot convert, and that
        // null then fails to unbox.
        statement.bindLong(9,
                values.getAsLong(IS_CANCELABLE.getColumnName()));
        statement.bindLong(10,
                values.getAsLong(IS_REFUNDABLE.getColumnName()));

        String status = values.getAsString(STATUS.getColumnName());
        statement.bindString(11,
                status == null ? "" : status);

        String startAt = values.getAsString(START_AT.getColumnName());
        statement.bindString(12,
                startAt == null ? "" : startAt);

        String endAt = values.getAsString(END_AT.getColumnName());
        statement.bindString(13,
                endAt == null ? "" : endAt);

        String scheduledDate = values.getAsString(SCHEDULED_DATE.getColumnName());
        statement.bindString(14,
                scheduledDate == null ? "" : scheduledDate);

        // The discount formula is stored as plain text. Nothing here parses or evaluates it.
        String discountFormula = values.getAsString(DISCOUNT_FORMULA.getColumnName());
        statement.bindString(15,
                discountFormula == null ? "" : discountFormula);

        statement.bindLong(16,
                values.getAsLong(HOTEL_ID.getColumnName()));
        statement.bindLong(17,
                values.getAsLong(MBP.getColumnName()));
        statement.bindLong(18,
                values.getAsLong(MIN_STAY.getColumnName()));
        statement.bindLong(19,
                values.getAsLong(MAX_STAY.getColumnName()));

        String marketingCity = values.getAsString(MARKETING_CITY.getColumnName());
        statement.bindString(20,
                marketingCity == null ? "" : marketingCity);

        // Slots 21 to 24 carry the four JSON texts in this order: multinight rules, added values,
        // then the deal-details form of each. Swapping two binds would store each JSON in the
        // other's column.
        String multinightruleJson = values.getAsString(MULTINIGHTRULES_JSON.getColumnName());
        statement.bindString(21,
                multinightruleJson == null ? "" : multinightruleJson);

        String addedValuesJson = values.getAsString(ADDEDVALUES_JSON.getColumnName());
        statement.bindString(22,
                addedValuesJson == null ? "" : addedValuesJson);

        String multiNightRuleDealDetailsJson = values.getAsString(MULTINIGHTRULES_DEALDETAILS_JSON.getColumnName());
        statement.bindString(23,
                multiNightRuleDealDetailsJson == null ? "" : multiNightRuleDealDetailsJson);

        String addedValuesDealDetailsJson = values.getAsString(ADDEDVALUES_DEALDETAILS_JSON.getColumnName());
        statement.bindString(24,
                addedValuesDealDetailsJson == null ? "" : addedValuesDealDetailsJson);

        // The bar complement goes last, at index 25, as a long. Unlike the migration's -1, nothing
        // is substituted here, so it must be present in values.
        statement.bindLong(25,
                values.getAsLong(ADDED_VALUES_BAR_COMPLEMENT.getColumnName()));
    }
}
