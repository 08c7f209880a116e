/*
 * Gson model of a booking's payment id and status. The known status values are kept as constants,
 * including the state where two-factor authorization is still in progress.
 */
package com.c4m.sdk.parsers.datamodels;

public class BookingPayment {
    public static final String PAYMENT_STATUS_UNAUTHORIZED = "unauthorized";
    public static final String PAYMENT_STATUS_AUTHORIZED = "authorized";
    public static final String PAYMENT_STATUS_THREE_D_SECURE = "2factor_authorization_in_progress";
    public static final String PAYMENT_STATUS_REMOTE_ERROR = "remote_error";
    public static final String PAYMENT_STATUS_CLIENT_ERROR = "client_error";
    public static final String PAYMENT_STATUS_PAYMENT_ERROR = "payment_error";

    public long id;
    public String status;

}
