/*
 * Request kinds stored under REQUEST_ID in the loader arguments, used to pick the query and how
 * the result is handled.
 */
package com.c4m.verylastroom.api.booking;

enum BookingRequestId {

	REQUEST_NONE,

	REQUEST_BOOKING_PENDING_3DSECURE_WITH_DEAL_AND_NIGHT,

	REQUEST_BOOKING_LAST_CONFIRMED
}
