/*
 * Lists the columns of the pages table as SQL name and SQLite type pairs, which PagesTable
 * combines into its CREATE, INSERT and projection strings.
 */
package com.c4m.verylastroom.database.data.provider;

public enum PageColumns {
    ID("_id", "integer"),
    TITLE("title", "text"),
    POSITION("position", "integer"),
    SLUG("slug", "text"),
    CONTENT_TYPE("content_type", "text"),
    CONTENT("content", "text");

    private final String columnName;
    private final String columnType;

    private PageColumns(String columnName, String columnType) {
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
