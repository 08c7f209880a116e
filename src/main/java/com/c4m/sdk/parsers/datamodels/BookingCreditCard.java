/*
 * Gson model of a booking's credit card details.
 */
package com.c4m.sdk.parsers.datamodels;

public class BookingCreditCard {

    public long id;
    public String number;
    public String expiration_date;
    public String holder;
    public String  cvc;
}
