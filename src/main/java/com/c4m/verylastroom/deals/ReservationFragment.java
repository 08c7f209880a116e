/*
 * Shows the user's last confirmed booking as a coupon. onCreateView lays out the screen and starts
 * loading: without a user or without network it asks BookingLoaderCallbacks for the stored last
 * confirmed booking, and with a user it also queues a FETCH_BOOKINGS web task behind a loading
 * overlay. onResult gets that task's outcome and either fades the overlay and offers a retry
 * dialog, or reports updated bookings and loads the last confirmed booking again. showBooking
 * fills the coupon or, when there is nothing to show, the no-coupons layout; the listeners it
 * wires read deal and locationListener from here.
 */
package com.c4m.verylastroom.deals;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.c4m.sdk.callbacks.ResultCallback;
import com.c4m.sdk.parsers.datamodels.AddedValues;
import com.c4m.sdk.parsers.datamodels.Booking;
import com.c4m.sdk.parsers.datamodels.BookingsDataModel;
import com.c4m.sdk.parsers.datamodels.Deal;
import com.c4m.sdk.parsers.datamodels.User;
import com.c4m.sdk.utils.LocationCallback;
import com.c4m.sdk.utils.TrackingManager;
import com.c4m.sdk.webservices.RequestType;
import com.c4m.sdk.webservices.TaskManager;
import com.c4m.sdk.webservices.WebTask;
import com.c4m.sdk.widgets.FancyPriceView;
import com.c4m.verylastroom.R;
import com.c4m.verylastroom.activities.BaseActivity;
import com.c4m.verylastroom.activities.HomeActivity;
import com.c4m.verylastroom.api.booking.BookingLoaderCallbacks;
import com.pricing.money.amount.Money;
import com.pricing.money.format.MoneyFormatter;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ReservationFragment extends BaseFragment implements ResultCallback {

    /**
     * Created once per fragment and handed to each LocationFinder that NavigateHotelListener
     * starts; it reads deal when a location arrives.
     */
    LocationCallback locationListener = new HotelLocationListener(this);
    /**
     * First deal of the last confirmed booking shown; null until showBooking reaches a confirmed
     * booking.
     */
    Deal deal;
    /**
     * Loading overlay; made visible when FETCH_BOOKINGS is queued and set GONE by FadeOutListener
     * after startFadeOut.
     */
    LinearLayout loadingLayout;
    /**
     * Created in onCreateView before the web task is queued, so it is set by the time onResult
     * runs.
     */
    private BookingLoaderCallbacks loader = null;

    /**
     * Fades the overlay from opaque to transparent over 500 ms; the layout keeps its place until
     * FadeOutListener sets it GONE at the end.
     */
    private void startFadeOut() {
        Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setDuration(500);
        fadeOut.setAnimationListener(new FadeOutListener(this));
        this.loadingLayout.startAnimation(fadeOut);
    }

    /**
     * Handles the outcome of this fragment's web tasks, and does nothing once the fragment has
     * left its activity. Status code 3 fades the overlay and shows a dialog whose one button runs
     * RetryRunnable, which calls showBooking(null) and so switches to the no-coupons layout. Any
     * other status matters only for FETCH_BOOKINGS.
     */
    @Override
    public final void onResult(int statusCode, WebTask task) {
        if (getActivity() != null) {
            if (statusCode == 3) {
                this.startFadeOut();
                AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
                // Not cancelable, so back or an outside tap cannot dismiss it without going
                // through the button's listener.
                builder.setCancelable(false);
                builder.setMessage(R.string.oups_sorry);
                builder.setPositiveButton(R.string.three_d_secure_time_out_popup_yes, new RetryDialogListener(this));
                AlertDialog dialog = builder.create();
                dialog.show();
            } else if (RequestType.FETCH_BOOKINGS == task.type) {
                // Reload the booking from the loader only after the FETCH_BOOKINGS request returns its
                // data model. The null check after instanceof can never fail.
                if (task.error != null &&
                        task.error.data instanceof BookingsDataModel &&
                        task.error.data != null) {
                    this.startFadeOut();
                    ((HomeActivity) this.getActivity()).onBookingsUpdated();
                    // The loader reads the last confirmed booking again after the host has been
                    // told bookings changed; BookingResultForwarder receives the result.
                    loader.requestLastConfirmedBooking(new BookingResultForwarder(this));
                }
            }
        }
    }

    /**
     * Fills the screen for one booking, and does nothing once the fragment's view is gone. A null
     * booking, no registered user, or a status other than confirmed shows the no-coupons layout
     * and hides the coupon. For a confirmed booking it fills every coupon field from the booking
     * and its first deal, then wires the call and route listeners.
     */
    public final void showBooking(Booking booking) {
        if (getView() != null) {
            // A booking is only shown with a registered user; without one the no-coupons layout
            // appears even for a non-null booking.
            User user = User.getRegisteredUser(getActivity().getApplicationContext());
            if (booking == null || user == null) {
                getView().findViewById(R.id.layout_no_coupons).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.layout_coupon).setVisibility(View.GONE);
            } else {
                getView().findViewById(R.id.layout_no_coupons).setVisibility(View.GONE);
                getView().findViewById(R.id.layout_coupon).setVisibility(View.VISIBLE);
                View couponView = this.getView();

                if (couponView != null && booking != null) {
                    // Locale of the current configuration; it drives the date pattern and the
                    // saving and price formatting below.
                    Locale currentLocale = this.getResources().getConfiguration().locale;
                    if (booking.status.equals("confirmed")) {
                        // Only the first deal is shown; it is also kept in the field so
                        // HotelLocationListener can build the route.
                        Deal deal = booking.deals.get(0);
                        this.deal = deal;

                        // Tracks a booking show event with the deal name and booking id, only
                        // while the fragment is attached.
                        Context context = this.getActivity();
                        if (context != null) {
                            TrackingManager.getInstance(context).trackEvent("booking", "show", deal.name, booking.id);
                        }

                        TextView v = (TextView) couponView.findViewById(R.id.tv_booking_number);
                        v.setText(this.getString(R.string.reservation_xxx, booking.bookingCoupon.code));
                        v = (TextView) couponView.findViewById(R.id.tv_name);
                        v.setText(deal.name);
                        // Without a hotel or address the address view keeps what the layout gives
                        // it. With a city the line is street, zip code and city name joined by
                        // spaces; without one only the street is shown.
                        if (deal.hotel != null && deal.hotel.address != null) {
                            v = (TextView) couponView.findViewById(R.id.tv_address);
                            if (deal.hotel.address.cityObject != null) {
                                v.setText(deal.hotel.address.street_1 + " " + deal.hotel.address.zip_code + " " + deal.hotel.address.cityObject.name);
                            } else {
                                v.setText(deal.hotel.address.street_1);
                            }
                        }

                        v = (TextView) couponView.findViewById(R.id.tv_user_name);
                        String fulluser = booking.bookingGuest.first_name + " " + booking.bookingGuest.last_name;
                        v.setText(fulluser);
                        v = (TextView) couponView.findViewById(R.id.tv_nb_rooms);
                        // The guest count comes from the deal's guest_nb, not from the booking.
                        v.setText(this.getActivity().getResources().getString(R.string.chambres_pour_1_d_personnes, deal.guest_nb));

                        Date scheduledDate = null;
                        try {
                            // A scheduled date (date only) takes priority. Without one, the deal's
                            // ISO start time is used. A parse failure leaves scheduledDate null,
                            // and the arrival and departure dates below blank.
                            if (deal.scheduled_date != null && !deal.scheduled_date.isEmpty())
                                scheduledDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(deal.scheduled_date);
                            else
                                scheduledDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).parse(deal.start_at);

                        } catch (ParseException parseException) {
                            Log.d("COUPON", "parseException: " + parseException.toString());
                        }

                        // Day and month only. From API 18 the locale picks order and separators
                        // from the dd/MM skeleton; before that English gets MM/dd and every other
                        // language dd/MM.
                        String pattern = "dd/MM";
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            pattern = DateFormat.getBestDateTimePattern(currentLocale, pattern);
                        }
                        else if (currentLocale.getLanguage().equals("en")) {
                            pattern = "MM/dd";
                        }

                        // The pattern already fixes the field order; Locale.US only sets the
                        // format symbols.
                        SimpleDateFormat df = new SimpleDateFormat(pattern, Locale.US);
                        String arrival_date = "";
                        String departure_date = "";
                        // Departure is arrival plus night_nb calendar days, added through Calendar
                        // so month and year roll over; night_nb 3 puts it three days later. If no
                        // date parsed, both strings stay empty and the labels show blank dates.
                        if (scheduledDate != null) {
                            Calendar c = Calendar.getInstance();
                            c.setTime(scheduledDate);
                            arrival_date = df.format(c.getTime());
                            c.add(Calendar.DATE, booking.night_nb);
                            departure_date = df.format(c.getTime());
                        }

                        v = (TextView) couponView.findViewById(R.id.tv_arrival_date);
                        // Set before the tonight check because the note below is appended to this
                        // view's current text.
                        v.setText(this.getActivity().getResources().getString(R.string.arrival_date, arrival_date));

                        // append the "tonight" note while the deal is running
                        long millis=System.currentTimeMillis();
                        // Now is formatted in UTC and parsed back, which drops the milliseconds,
                        // so the range check below works in whole seconds.
                        Date todayDate = new java.util.Date(millis);
                        SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);

                        Date dateStart = null;
                        try {
                            dateStart = isoFormat.parse(deal.start_at);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        Date dateEnd= null;
                        try {
                            dateEnd= isoFormat.parse(deal.end_at);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // Set only after start and end are parsed; with the Z field in the
                        // pattern, each parsed string's own offset decides its instant either way.
                        isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        Date dateNow= null;
                        try {
                            dateNow= isoFormat.parse(isoFormat.format(todayDate));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // The "tonight" note is added only when now lies inside start..end, both
                        // ends included. A start or end that failed to parse adds no note.
                        if(dateStart != null && dateEnd != null && dateNow.getTime() >= dateStart.getTime() && dateNow.getTime() <= dateEnd.getTime()) {
                            String arrival_format = v.getText() + " " + this.getActivity().getResources().getString(R.string.arrival_to_night);
                            v.setText(arrival_format);
                        }

                        v = (TextView) couponView.findViewById(R.id.tv_departure_date);
                        v.setText(this.getActivity().getResources().getString(R.string.departure_date, departure_date));

                        v = (TextView) couponView.findViewById(R.id.tv_nb_nights);

                        // getQuantityString picks the plural form by night_nb and also formats
                        // night_nb into it, so 1 and 3 get different wordings.
                        String textNights = this.getActivity().getResources().getQuantityString(R.plurals.lenght_xxx_nights, booking.night_nb, booking.night_nb);
                        v.setText(textNights);

                        v = (TextView) couponView.findViewById(R.id.tv_offer_cumul);
                        // Each flag that is false puts "non" into its slot of the warning text; a
                        // true flag adds nothing there.
                        String offer_cumul_warning = this.getString(R.string.offer_cumul_warning, deal.is_cancelable ? "" : "non", deal.is_refundable ? "" : "non");
                        v.setText(offer_cumul_warning);

                        // The added-values section is hidden first and shown only for a non-empty
                        // summary list.
                        LinearLayout addedValuesLayout = (LinearLayout) couponView.findViewById(R.id.coupon_added_values_layout);
                        addedValuesLayout.setVisibility(View.GONE);
                        List<AddedValues> addedValues = booking.addedValuesSummary;
                        if (addedValues != null && !addedValues.isEmpty()) {
                            addedValuesLayout.setVisibility(View.VISIBLE);
                            LinearLayout addedValuesLayoutList = (LinearLayout) couponView.findViewById(R.id.coupon_added_values);

                            for (AddedValues addedValue : addedValues) {
                                // Each row is inflated without a parent and appended to
                                // coupon_added_values in list order.
                                View addedValueLayout = this.getActivity().getLayoutInflater().inflate(R.layout.added_values_coupon, null);

                                v = (TextView) addedValueLayout.findViewById(R.id.added_values_coupon_title);
                                v.setText(addedValue.title);
                                TextView valuetv = (TextView) addedValueLayout.findViewById(R.id.added_values_coupon_offered);
                                TextView couponpricetv = (TextView) addedValueLayout.findViewById(R.id.added_values_coupon_price);
                                valuetv.setVisibility(View.GONE);
                                couponpricetv.setVisibility(View.GONE);
                                // An offered value shows only the offered label; a paid one shows
                                // only its total, formatted in the current locale and in the
                                // value's own currency.
                                if (addedValue.offered) {
                                    valuetv.setVisibility(View.VISIBLE);
                                } else {
                                    couponpricetv.setVisibility(View.VISIBLE);
                                    MoneyFormatter formatter = new MoneyFormatter(getResources().getConfiguration().locale);
                                    couponpricetv.setText(formatter.format(new Money(Double.valueOf(addedValue.priceTotal.amount), addedValue.priceTotal.currency)));
                                }

                                addedValuesLayoutList.addView(addedValueLayout);
                            }
                        }

                        // The saving is the original price for the booked nights minus
                        // price_total, both in the booking currency. Example: an original 200.00
                        // for two nights and a price_total of 150.00 give a saving of 50.00.
                        v = (TextView) couponView.findViewById(R.id.tv_saving);
                        MoneyFormatter formatter = new MoneyFormatter(currentLocale);
                        Money oldPrice = new Money(deal.getOriginalPriceWithNightNumber(booking.night_nb), booking.currency);
                        Money realPrice = new Money(booking.price_total, booking.currency);
                        BigDecimal diff = (new BigDecimal(oldPrice.getAmount().toString())).subtract(realPrice.getAmount());
                        Money saving = new Money(diff, Currency.getInstance(booking.currency));
                        v.setText(this.getActivity().getResources().getString(R.string.you_saved_xxx, formatter.format(saving)));

                        // The paid price goes to the styled price view, the original price to a
                        // plain text view.
                        FancyPriceView fv = (FancyPriceView) couponView.findViewById(R.id.tv_real_price);
                        fv.setPrice(realPrice);
                        v = (TextView) couponView.findViewById(R.id.tv_original_price);
                        v.setText(formatter.format(oldPrice));
                        v = (TextView) couponView.findViewById(R.id.tv_payment_status);
                        if ("confirmed".equals(booking.status)) {
                            v.setText(R.string.payment_done);
                        }
                        else {
                            v.setText(R.string.payment_not_done_yet);
                        }

                        v = (TextView) couponView.findViewById(R.id.tv_call_hotel);
                        String phoneNumber = deal.hotel.phone_number;
                        // The call link is shown only for a non-empty number; otherwise it is
                        // hidden and its listener cleared, so no earlier DialPhoneListener stays
                        // attached.
                        if (phoneNumber != null && phoneNumber.length() > 0) {
                            v.setVisibility(View.VISIBLE);
                            v.setOnClickListener(new DialPhoneListener(this, phoneNumber));
                        } else {
                            v.setVisibility(View.GONE);
                            v.setOnClickListener(null);
                        }

                        // Navigation is always wired; the route itself comes from
                        // HotelLocationListener once a location is found.
                        v = (TextView) couponView.findViewById(R.id.tv_navigate_hotel);
                        v.setOnClickListener(new NavigateHotelListener(this));
                    } else {
                        getView().findViewById(R.id.layout_no_coupons).setVisibility(View.VISIBLE);
                        getView().findViewById(R.id.layout_coupon).setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Builds the screen with the coupon and no-coupons layouts hidden and the no-user layout shown
     * only without a registered user, then starts loading. Without a user, or without network, the
     * stored last confirmed booking is read through the loader into showBooking. With a user a
     * FETCH_BOOKINGS task is queued as well, so a user with no network gets both the stored
     * booking and a later onResult.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reservation, container, false);
        this.setHasOptionsMenu(false);
        this.loadingLayout = (LinearLayout) view.findViewById(R.id.layout_loading_form);
        User user = User.getRegisteredUser(getActivity().getApplicationContext());

        view.findViewById(R.id.layout_coupon).setVisibility(View.GONE);

        LinearLayout noCoupons = (LinearLayout) view.findViewById(R.id.layout_no_coupons);
        noCoupons.setVisibility(View.GONE);
        LinearLayout noUser = (LinearLayout) view.findViewById(R.id.layout_no_user);

        if (user != null) {
            noUser.setVisibility(View.GONE);
        }
        else {
            noUser.setVisibility(View.VISIBLE);
        }

        // The connect button sits inside the no-coupons layout, so it can only be reached while
        // that layout is shown.
        final Button connect = ((Button) noCoupons.findViewById(R.id.btn_connect));
        connect.setOnClickListener(new ConnectButtonListener(this));


        // Created before any request below, since both the immediate load and onResult use it.
        loader = new BookingLoaderCallbacks(getActivity(), getLoaderManager());


        // No loading starts for a missing or finishing activity; the view is still returned.
        if (this.getActivity() != null && !this.getActivity().isFinishing()) {
            if (user == null || !TaskManager.getInstance().isNetworkAvailable()) {
                loader.requestLastConfirmedBooking(new BookingLoadCallback(this));
            }

            if (user != null) {
                // This fragment gets the FETCH_BOOKINGS result through onResult. The overlay stays until
                // that result fades it out.
                WebTask[] tasks = {new WebTask(this, RequestType.FETCH_BOOKINGS, null, null)};
                TaskManager.getInstance().enqueueTasks(tasks);
                loadingLayout.setVisibility(View.VISIBLE);
            }
        }

        return view;
    }

    /**
     * Sets the reservation title, disables back navigation and clears the icon each time the
     * fragment resumes, but only when the activity has a support action bar; the casts need the
     * activity to be a BaseActivity.
     */
    @Override
    public void onResume() {
        ActionBar bar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        if (bar != null) {
            bar.setTitle(R.string.reservation);
            ((BaseActivity) getActivity()).setBackEnabled(false);
            ((BaseActivity) getActivity()).updateActionBar();
            bar.setIcon(android.R.color.transparent);
        }
        super.onResume();
    }
}
