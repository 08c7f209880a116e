package com.c4m.sdk.utils;

/**
 * Preference names and switches shared by the screens.
 */
public final class AppFlags {

    public static final String PREFS_NAME = "vlr_prefs";
    public static final String PREF_FIRST_RUN = "first_run";

    /**
     * Data type of the catalogue (cities and pages) for SplashTaskListener.loadDataIfStale.
     */
    public static final int DEALS_DATA_TYPE = 1;

    /**
     * When true, deals are shown even while their start countdown runs.
     */
    public static boolean enabled = false;

    /**
     * A holder of constants and one switch, never instantiated.
     */
    private AppFlags() {
    }
}
