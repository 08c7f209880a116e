/*
 * Gson model of a coupon code applied to a booking.
 */
package com.c4m.sdk.parsers.datamodels;

public class BookingCoupon {

    public long booking_id;
    public String code;

}
