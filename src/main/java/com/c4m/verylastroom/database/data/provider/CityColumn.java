package com.c4m.verylastroom.database.data.provider;

/**
 * Describes the columns of the cities table,
 * including the column name and the SQLite type of the column.
 */
public enum CityColumn {

    /**
     * Enum order matches the projection in CityTable but is not used to derive bind indexes, which
     * are hard-coded there.
     */
    ID("_id", "integer"),
    NAME("name", "text"),
    ZIP_CODE("zip_code", "text"),
    STATE("state", "text"),
    COUNTRY("country", "text"),
    /**
     * Coordinates are stored as real values and bound with bindDouble.
     */
    LATITUDE("latitude", "real"),
    LONGITUDE("longitude", "real"),
    TIMEZONE("timezone", "text"),
    DEAL_START_AT("deal_start_at", "text"),
    DEAL_END_AT("deal_end_at", "text"),
    /**
     * An integer column, bound with bindLong, which defaults to 0.
     */
    DEAL_NB("deal_nb", "integer"),
    EXPIRES_AT("expires_at", "text");

    // Attributes

    private final String columnName;
    /**
     * The type string is inserted as written into the CREATE TABLE statement.
     */
    private final String columnType;


    // Constructors

    CityColumn(String columnName, String columnType) {

        // The name and type are fixed for each constant and never change after construction.
        this.columnName = columnName;
        this.columnType = columnType;
    }


    // Public

    public final String getColumnName() {

        // Returns the column name used in SQL and as the key for ContentValues.
        return columnName;
    }

    public final String getColumnType() {

        // Returns the SQLite type used in CREATE TABLE.
        return columnType;
    }
}
