/*
 * Defines the columns of the deals table, each constant holding the SQL column name and its SQLite
 * storage type. Other classes in this package read getColumnName to build projections and join
 * SQL, and getColumnType can supply the type part of a table definition.
 */
package com.c4m.verylastroom.database.data.provider;

/**
 * The strings passed to each constant are what reach SQL, so renaming a constant alone leaves the
 * schema as it is, but editing one of its strings changes the column it refers to.
 */
public enum DealColumns {
    POSITION("position", "integer"),
    ID("_id", "integer"),
    NAME("name", "text"),
    CITY_ID("city_id", "integer"),
    BAR("bar", "text"),
    BDR("bdr", "text"),
    CURRENCY("currency", "text"),
    GUEST_NB("guest_nb", "integer"),
    IS_CANCELABLE("is_cancelable", "integer"),
    IS_REFUNDABLE("is_refundable", "integer"),
    STATUS("status", "text"),
    START_AT("start_at", "text"),
    END_AT("end_at", "text"),
    SCHEDULED_DATE("scheduled_date", "text"),
    DISCOUNT_FORMULA("discount_formula", "text"),
    HOTEL_ID("hotel_id", "integer"),
    MBP("mbp", "integer"),
    MIN_STAY("min_stay", "integer"),
    MAX_STAY("max_stay", "integer"),
    MARKETING_CITY("MarketingCity", "text"),
    MULTINIGHTRULES_JSON("multinightrules_json", "text"),
    ADDEDVALUES_JSON("addedvalues_json", "text"),
    MULTINIGHTRULES_DEALDETAILS_JSON("multinightrules_dealdetails_json", "text"),
    ADDEDVALUES_DEALDETAILS_JSON("addedvalues_dealdetails_json", "text"),
    ADDED_VALUES_BAR_COMPLEMENT("added_values_bar_complement", "integer");

    private final String columnName;
    private final String columnType;

    private DealColumns(String columnName, String columnType) {
        this.columnName = columnName;
        this.columnType = columnType;
    }

    public final String getColumnName() {
        return columnName;
    }

    public final String getColumnType() {
        return columnType;
    }
}
