package com.c4m.sdk.parsers.datamodels;

/**
 * The field is capitalised to match the "Deal" key of a single-deal reply.
 */
public class DealDataModel {

    /**
     * Null when the reply has no "Deal" key.
     */
    public Deal Deal;

}
