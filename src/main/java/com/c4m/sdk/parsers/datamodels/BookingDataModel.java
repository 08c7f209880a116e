/*
 * Response wrapper holding one Booking and its Pagination.
 */
package com.c4m.sdk.parsers.datamodels;

public class BookingDataModel {
    public Booking Booking;
    public Pagination Pagination;
}
