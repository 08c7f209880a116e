package com.c4m.sdk.parsers.datamodels;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of deals. Field names are capitalised to match the JSON keys.
 */
public class DealsDataModel {

    /**
     * Stays an empty list when the reply has no "Deal" key.
     */
    public List<Deal> Deal = new ArrayList<Deal>();
    public Pagination Pagination;

}
