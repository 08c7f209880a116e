package com.c4m.sdk.parsers.datamodels;

/**
 * Paging of a list reply. Field names match the JSON keys.
 */
public class Pagination {

    /**
     * A key missing from the reply leaves its field at 0.
     */
    public int page, per_page, total_pages, total;

}
