/*
 * Gson model of a booking with its deals, guest, payment, coupon, customer and extra options, plus
 * a helper that stores a whole booking through the bookings content provider. Fields marked
 * SerializedName read capitalised JSON keys such as Deal and Customer, and the rest match by field
 * name.
 */
package com.c4m.sdk.parsers.datamodels;

import android.content.ContentValues;
import android.content.Context;

import com.c4m.sdk.utils.MiscUtils;
import com.c4m.verylastroom.database.data.provider.BookingColumn;
import com.c4m.verylastroom.database.data.provider.BookingTable;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Booking {
    /**
     * Known values for the status field.
     */
    public static final transient String STATUS_CLOSED = "closed";
    public static final transient String STATUS_CANCELED = "canceled";
    public static final transient String STATUS_REFUSED = "refused";
    public static final transient String STATUS_CONFIRMED = "confirmed";
    public static final transient String STATUS_HOLD = "hold";
    public static final transient String STATUS_PAYMENT_FILLED = "payment_filled";
    public static final transient String STATUS_PAYMENT_PENDING = "payment_pending";
    public static final transient String STATUS_GUEST_FILLED = "guest_filled";
    public static final transient String STATUS_GUEST_PENDING = "guest_pending";
    public static final transient String STATUS_CREDIT_CARD_FILLED = "cc_filled";
    public static final transient String STATUS_CREDIT_CARD_PENDING = "cc_pending";
    public static final transient String STATUS_CUSTOMER_CANCELED = "customer_canceled";

    public String price_redeem;
    public String price_total;
    @SerializedName("price_added_values")
    public double priceAddedValues;
    public long id;
    public long customer_id;
    public String status;
    public String confirmed_at;
    @SerializedName("Deal")
    public List<Deal> deals = new ArrayList<Deal>();
    @SerializedName("BookingGuest")
    public BookingGuest bookingGuest;
    @SerializedName("BookingPayment")
    public BookingPayment bookingPayment;
    @SerializedName("BookingCoupon")
    public BookingCoupon bookingCoupon;
    public int night_nb;
    public String price;
    public String currency;
    @SerializedName("Customer")
    public User customer;
    @SerializedName("AddedValues")
    public List<AddedValues> addedValues = new ArrayList<AddedValues>();
    @SerializedName("AddedValuesSummary")
    public List<AddedValues> addedValuesSummary = new ArrayList<AddedValues>();
    public String callbackHtml;

    /**
     * Stores the booking keyed by its id, with the whole object serialised to JSON in the object
     * column by the Gson that MiscUtils.createGson builds. A null booking is ignored. Deals,
     * guest, payment, customer and extra options all sit inside that single JSON value, not in
     * separate columns.
     */
    public static void insertBooking(Context context, Booking booking) {
        if (booking != null) {
            Gson gson = MiscUtils.createGson();

            ContentValues contentValues = new ContentValues();
            contentValues.put(BookingColumn.ID.getColumnName(), booking.id);
            contentValues.put(BookingColumn.BOOKING_OBJECT.getColumnName(), gson.toJson(booking));

            context.getContentResolver().insert(BookingTable.BOOKINGS_URI, contentValues);
        }
    }
}
