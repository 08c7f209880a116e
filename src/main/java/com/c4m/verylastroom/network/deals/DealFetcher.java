/*
 * Provides one shared instance of this BaseApi subclass, created on the first getInstance call.
 * The private constructor keeps other code from making more.
 */
package com.c4m.verylastroom.network.deals;

import com.c4m.verylastroom.api.BaseApi;

/**
 * This is a singleton class.
 */
public final class DealFetcher extends BaseApi {


    // Singleton

    private static DealFetcher instance = null;

    private DealFetcher() {
    }

    public static DealFetcher getInstance() {

        if (instance == null) {
            instance = new DealFetcher();
        }
        return instance;
    }
}
