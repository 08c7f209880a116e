package com.c4m.sdk.parsers.datamodels;

/**
 * Texts describing a hotel. Field names match the JSON keys.
 */
public class Description {

    /**
     * Any text missing from the reply stays null.
     */
    public String teaser, a_propos, about_rooms, food_and_drink, environs;

}
