/*
 * Fills, once at class load, the table createParser uses to turn a request type into a case number
 * from 1 to 17. The case numbers group types by parser: 1 to 4 cities, 5 to 7 deals, 8 to 10
 * customer, 11 to 15 bookings, 16 pages and 17 redeem.
 */
package com.c4m.sdk.parsers;

import com.c4m.sdk.webservices.RequestType;

// Maps each request type value to the case used when choosing a parser.
final class TaskTypeSwitchMap {
    static final int[] taskTypeIndex;

    static {
        // The table has one slot per RequestType value, and each constant is stored at its value
        // minus one. Constants must therefore run from 1 to that count. A larger value throws
        // ArrayIndexOutOfBoundsException, which the catches below do not handle.
        taskTypeIndex = new int[RequestType.values().length];

        try {
            // A NoSuchFieldError for an absent constant is ignored and its slot stays 0, which
            // createParser treats as no parser.
            taskTypeIndex[RequestType.FETCH_CITIES - 1] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            taskTypeIndex[RequestType.FETCH_CITY - 1] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            taskTypeIndex[RequestType.SEARCH_CITIES - 1] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            taskTypeIndex[RequestType.FETCH_PLACE_DETAILS - 1] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            taskTypeIndex[RequestType.FETCH_DEALS - 1] = 5;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            taskTypeIndex[RequestType.FETCH_BEST_DEALS - 1] = 6;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            taskTypeIndex[RequestType.FETCH_DEAL - 1] = 7;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            taskTypeIndex[RequestType.LOGIN - 1] = 8;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            taskTypeIndex[RequestType.CREATE_CUSTOMER - 1] = 9;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            taskTypeIndex[RequestType.FETCH_CUSTOMER - 1] = 10;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            taskTypeIndex[RequestType.FETCH_BOOKINGS - 1] = 11;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            taskTypeIndex[RequestType.FETCH_BOOKING - 1] = 12;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            taskTypeIndex[RequestType.BOOK_DEAL - 1] = 13;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            taskTypeIndex[RequestType.PROCESS_BOOKING - 1] = 14;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            taskTypeIndex[RequestType.CLONE_BOOKING - 1] = 15;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            taskTypeIndex[RequestType.FETCH_PAGES - 1] = 16;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            taskTypeIndex[RequestType.REDEEM - 1] = 17;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
