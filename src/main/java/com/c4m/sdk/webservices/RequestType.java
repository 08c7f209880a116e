/*
 * Integer codes for the request kinds, numbered 1 to 17 with no gaps, plus a copy of them in
 * declaration order.
 */
package com.c4m.sdk.webservices;

/**
 * Request types carried by WebTask.type. Values start at 1: TaskTypeSwitchMap indexes its table
 * with the value minus one.
 */
public final class RequestType {

    public static final int FETCH_CITIES = 1;
    public static final int FETCH_CITY = 2;
    public static final int SEARCH_CITIES = 3;
    public static final int FETCH_PLACE_DETAILS = 4;
    public static final int FETCH_DEALS = 5;
    public static final int FETCH_BEST_DEALS = 6;
    public static final int FETCH_DEAL = 7;
    public static final int LOGIN = 8;
    public static final int CREATE_CUSTOMER = 9;
    public static final int FETCH_CUSTOMER = 10;
    public static final int FETCH_BOOKINGS = 11;
    public static final int FETCH_BOOKING = 12;
    public static final int BOOK_DEAL = 13;
    public static final int PROCESS_BOOKING = 14;
    public static final int CLONE_BOOKING = 15;
    public static final int FETCH_PAGES = 16;
    public static final int REDEEM = 17;

    /**
     * Lists the codes in ascending order, so position i holds value i+1; a new type must be
     * appended here too, or values() leaves it out.
     */
    private static final int[] VALUES = {FETCH_CITIES, FETCH_CITY, SEARCH_CITIES, FETCH_PLACE_DETAILS,
            FETCH_DEALS, FETCH_BEST_DEALS, FETCH_DEAL, LOGIN, CREATE_CUSTOMER, FETCH_CUSTOMER,
            FETCH_BOOKINGS, FETCH_BOOKING, BOOK_DEAL, PROCESS_BOOKING, CLONE_BOOKING, FETCH_PAGES, REDEEM};

    private RequestType() {
    }

    public static int[] values() {
        // Returns a copy so callers cannot change the shared table.
        return VALUES.clone();
    }
}
