package com.c4m.sdk.parsers.datamodels;

/**
 * The marketing city a deal is sold in.
 */
public class MarketingCity {

    /**
     * Stays 0 when the reply has no id.
     */
    public int id;
    public String name;

}
