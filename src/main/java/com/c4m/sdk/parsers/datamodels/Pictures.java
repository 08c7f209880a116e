package com.c4m.sdk.parsers.datamodels;

/**
 * A hotel picture: base_url followed by a flavour gives the image URL.
 */
public class Pictures {

    public int position;
    public String base_url;
    /**
     * Null when the reply has no flavours, and then no image URL can be built.
     */
    public Flavours flavours;

    public static class Flavours {
        public String small, medium, large;
    }

}
