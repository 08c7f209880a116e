package com.c4m.sdk.parsers.datamodels;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of content pages.
 */
public class PageGroup {

    public int position;
    public String title;
    /**
     * Capitalised to match the JSON key. Stays empty when the key is absent.
     */
    public List<Page> Page = new ArrayList<Page>();

}
