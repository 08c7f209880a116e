package com.c4m.sdk.parsers.datamodels;

import java.util.ArrayList;
import java.util.List;

/**
 * The content pages, in groups. The field is capitalised to match the JSON key.
 */
public class PageDataModel {

    /**
     * Stays an empty list when the reply has no PageGroup key.
     */
    public List<PageGroup> PageGroup = new ArrayList<PageGroup>();

}
