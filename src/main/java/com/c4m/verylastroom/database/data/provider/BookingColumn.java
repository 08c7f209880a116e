package com.c4m.verylastroom.database.data.provider;

/**
 * Describes the columns of the bookings table,
 * including the column name and the SQLite type of the column.
 */
public enum BookingColumn {

    /**
     * The _id name is the column name that Android cursor adapters expect.
     */
    ID("_id", "integer"),
    BOOKING_OBJECT("booking_object", "text");

    // Attributes

    private final String columnName;
    /**
     * The type string is inserted as written into CREATE TABLE statements, so it must be a valid
     * SQLite type name.
     */
    private final String columnType;


    // Constructors

    BookingColumn(String columnName, String columnType) {

        // The column name is used in the projection, in the insert SQL and in ContentValues keys.
        this.columnName = columnName;
        this.columnType = columnType;
    }


    // Public

    public final String getColumnName() {

        // Returns the column name used as the key for ContentValues.
        return columnName;
    }

    public final String getColumnType() {

        // Returns the SQLite type used when the table is created.
        return columnType;
    }
}
