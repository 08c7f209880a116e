/*
 * Runs the hotel booking payment screen, from loading a pending booking through card entry, 3-D
 * Secure and the final booking status. onCreateView reads the deal id and night count, builds the
 * form, and asks BookingLoaderCallbacks for a pending booking. showBooking then fills in the
 * hotel, the price, the dates and the added-value rows. The book button calls sendBookingPayment,
 * and every web result comes back through onResult. That method may load a 3-D Secure page whose
 * listener callbacks start requestBooking polling. Polling continues until the payment leaves
 * "2factor_authorization_in_progress", and handleBookingStatus then routes the final status.
 * bookingId, pollCount, lastRequestTime and the loading overlay are state shared across these
 * steps.
 */
package com.c4m.verylastroom.deals;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.h;
import com.squareup.picasso.Picasso;
import com.c4m.sdk.callbacks.LoadStateListener;
import com.c4m.sdk.callbacks.ResultCallback;
import com.c4m.sdk.parsers.datamodels.AddedValues;
import com.c4m.sdk.parsers.datamodels.Booking;
import com.c4m.sdk.parsers.datamodels.BookingCreditCard;
import com.c4m.sdk.parsers.datamodels.Deal;
import com.c4m.sdk.parsers.datamodels.User;
import com.c4m.sdk.utils.MiscUtils;
import com.c4m.sdk.utils.TrackingManager;
import com.c4m.sdk.webservices.RequestType;
import com.c4m.sdk.webservices.TaskManager;
import com.c4m.sdk.webservices.WebTask;
import com.c4m.sdk.widgets.FancyPriceView;
import com.c4m.sdk.widgets.FontTextView;
import com.c4m.verylastroom.R;
import com.c4m.verylastroom.activities.BaseActivity;
import com.c4m.verylastroom.activities.HomeActivity;
import com.c4m.verylastroom.api.booking.BookingLoaderCallbacks;
import com.c4m.verylastroom.views.ThreeDSecureWebView;
import com.pricing.money.amount.Money;
import com.pricing.money.format.MoneyFormatter;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;

/**
 * A booking screen that acts both as the web result callback and as the load listener of its 3-D
 * Secure web view. Web responses and page-load events both drive the same overlay and the same
 * polling counters.
 */
@SuppressLint("NewApi")
public class BookingFragment extends BaseFragment implements ResultCallback, LoadStateListener {
  /**
   * Number of nights being booked. It defaults to 1 and is replaced from the ARG_NB_NIGHTS
   * argument. It drives the departure date, the night label, the breakfast breakdown and the
   * original-price calculation.
   */
  private int nightNb = 1;
  private int customerId;
  User user;
  String endAt;
  double totalPrice;
  ThreeDSecureWebView threeDsWebView;
  /**
   * Decoded 3-D Secure HTML from the last PROCESS_BOOKING or BOOK_DEAL response. It is kept so
   * onFailed can log the page that failed to load.
   */
  private String callbackHtml;


  /**
   * Time in milliseconds when requestBooking last sent FETCH_BOOKING. The polling delay subtracts
   * the time elapsed since then.
   */
  private long lastRequestTime;
  private ScrollView scrollView;
  LinearLayout loadingLayout;
  EditText cardNumberField;
  EditText cvcField;
  EditText cardHolderField;
  EditText firstNameField;
  EditText lastNameField;

  Booking booking = null;
  /**
   * The value -1 means no deal argument was given. Only a positive id passes the login check in
   * onCreateView.
   */
  private int dealId = -1;
  /**
   * Server id of the current booking, or -1 before any response has set it. FETCH_BOOKING,
   * CLONE_BOOKING and PROCESS_BOOKING all send this value.
   */
  long bookingId = -1;
  private BookingLoaderCallbacks bookingLoader = null;
  Button bookNowButton;
  /**
   * The values of this map are the added-value entries that sendBookingPayment sends with the
   * payment.
   */
  Map<String, String> selectedAddedValues = new HashMap<String, String>();

  /**
   * Counts FETCH_BOOKING results since the last onLoading, which resets it to 1. Once it reaches
   * 5, polling stops and a time-out dialog is shown.
   */
  int pollCount = 1;
  /**
   * Once this reaches 3, the time-out dialog offers the support-email action instead of the retry
   * action.
   */
  int retryCount = 0;

  /**
   * Routes a booking to its next screen or message, using both booking.status and
   * booking.bookingPayment.status. The outcomes are show the form, confirm, report an error, or
   * ask the server to clone the booking.
   */
  private void handleBookingStatus(Booking booking, Deal currentDeal) {
    // The overlay stays visible for an authorized payment, because the screen is about to be
    // replaced. It also stays for an unauthorized payment or a canceled booking, because a
    // CLONE_BOOKING request is still pending and its result hides the overlay.
    if (!"unauthorized".equals(booking.bookingPayment.status)
        && !"canceled".equals(booking.status)
        && !"authorized".equals(booking.bookingPayment.status)) {
      loadingLayout.setVisibility(View.GONE);
    }
    // A booking on "hold" or "guest_filled" is still waiting for payment. Its id is stored so that
    // the payment and polling requests target it, and the form is filled from it.
    if ("hold".equals(booking.status)
        || "guest_filled".equals(booking.status)) {
      bookingId = booking.id;
      showBooking(booking);
      endAt = booking.deals.get(0).end_at;
    } else if ("authorized".equals(booking.bookingPayment.status)) {
      /* update booking. */
      Booking.insertBooking(getActivity(), booking);
      /* Fire an event for booking update. */
      getActivity().getContentResolver().notifyChange(Uri.parse("content://com.c4m.verylastroom.activities/credits"), null);
      /* switch to bookings. */
      ((HomeActivity) getActivity()).selectTab(1);
      /* go to coupon page. */
      CouponFragment couponFragment = new CouponFragment();
      ((BaseActivity) getActivity()).pushFragment(couponFragment, true);
      // The distance event is sent only when a last known location exists. Location.distanceTo
      // returns meters as a float, and the cast to long truncates it, so 1234.9 m is tracked as
      // 1234.
      if (((HomeActivity) getActivity()).lastLocation != null) {
        Location hotelLocation = new Location("");
        hotelLocation.setLatitude(booking.deals.get(0).hotel.address.latitude);
        hotelLocation.setLongitude(booking.deals.get(0).hotel.address.longitude);
        TrackingManager.getInstance(getActivity()).trackEvent("deal", "booking.confirmed.distance", currentDeal.name, (long) (((HomeActivity) getActivity()).lastLocation.distanceTo(hotelLocation)));
      }
      TrackingManager.getInstance(getActivity()).trackEvent("deal", "booking.confirmed", currentDeal.name, currentDeal.id);
      // A NumberFormatException from trackBooking is caught so that a tracking failure does not
      // undo the confirmation flow that has already run.
      try {
        TrackingManager.getInstance(getActivity()).trackBooking(booking, currentDeal);
      } catch (final NumberFormatException e) {
        e.printStackTrace();
      }
    } else {
      // Each payment error status sends its own tracking event. Any status not listed here falls
      // through to the booking.status checks below without an event.
      if ("client_error".equals(booking.bookingPayment.status)) {
        TrackingManager.getInstance(getActivity()).trackEvent("deal", "booking.client_error", currentDeal.name, currentDeal.id);
      } else if ("remote_error".equals(booking.bookingPayment.status)) {
        TrackingManager.getInstance(getActivity()).trackEvent("deal", "booking.remote_error", currentDeal.name, currentDeal.id);
      } else if ("payment_error".equals(booking.bookingPayment.status)) {
        TrackingManager.getInstance(getActivity()).trackEvent("deal", "booking.payment_error", currentDeal.name, currentDeal.id);
      } else if ("unauthorized".equals(booking.bookingPayment.status)) {
        TrackingManager.getInstance(getActivity()).trackEvent("deal", "booking.unauthorized", currentDeal.name, currentDeal.id);
        // An unauthorized payment asks the server to update the booking status. Its answer comes
        // back through onResult as CLONE_BOOKING, which hides the overlay.
        TaskManager.getInstance().enqueueTasks(new WebTask(this, RequestType.CLONE_BOOKING, String.valueOf(bookingId), false));
      }

      // A canceled booking shows an alert and requests a clone with the flag true, while the
      // unauthorized case above passes false.
      if ("canceled".equals(booking.status)) {
        showAlert(null, getString(R.string.deal_is_not_available_anymore));
        TaskManager.getInstance().enqueueTasks(new WebTask(this, RequestType.CLONE_BOOKING, String.valueOf(bookingId),true));
      } else if ("refused".equals(booking.status)) {
        showAlert(null, getString(R.string.payment_refused));
      } else if ("closed".equals(booking.status)) {
        // A closed deal gets a non-cancelable dialog whose only button leads through
        // HomeRedirectListener. The user cannot simply dismiss it and stay on the form.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        alertBuilder.setTitle(null);
        alertBuilder.setMessage(getString(R.string.deal_closed));
        alertBuilder.setCancelable(false);
        alertBuilder.setPositiveButton(R.string.three_d_secure_time_out_popup_yes,
                new HomeRedirectListener(this));
        AlertDialog alertDialog = alertBuilder.create();
        alertDialog.show();
      }
    }
  }

  // Checks the form fields and sends the card and guest information for payment
  void sendBookingPayment() {
    // Reads the form into a card and a booking user and queues a PROCESS_BOOKING request only when
    // every required field is filled. Otherwise it shows one toast that lists the missing fields.
    Spinner expirationSpinner = (Spinner) getView().findViewById(R.id.spinner_expiration_credit_card);
    // Spaces are stripped from the card number, so an entry typed as "1234 5678" is sent as
    // "12345678". The emptiness check below also sees this stripped value, so a field of only
    // spaces counts as empty.
    BookingCreditCard card = new BookingCreditCard();
    card.holder = cardHolderField.getText().toString();
    card.number = cardNumberField.getText().toString().replaceAll(" ", "");
    card.cvc = cvcField.getText().toString();
    card.expiration_date = (String) expirationSpinner.getItemAtPosition(expirationSpinner.getSelectedItemPosition());
    User bookingUser = new User();
    bookingUser.email_address = user.email_address;
    bookingUser.first_name = firstNameField.getText().toString();
    bookingUser.last_name = lastNameField.getText().toString();
    bookingUser.access_token = user.access_token;
    bookingUser.id = user.id;
    List<String> addedValues = new ArrayList<String>();
    // The service names selected in the map are the only added values sent, and its keys are
    // dropped.
    if (!selectedAddedValues.isEmpty()) {
      addedValues.addAll(selectedAddedValues.values());
    }
    if (getActivity() != null) {
      Spinner spinnerExpiredCreditCard = (Spinner) getView().findViewById(R.id.spinner_expiration_credit_card);
      String message = getString(R.string.please_verify);
      boolean valid;
      // valid starts true at the first check, and each later check either starts the error message
      // or appends ", " before its hint. With the first name and the CVC empty, the message
      // becomes please_verify + " " + hint_name + ", " + " " + hint_code.
      if ("".equals(bookingUser.first_name)) {
        message = message + " " + getString(R.string.hint_name);
        valid = false;
      } else {
        valid = true;
      }
      if ("".equals(bookingUser.last_name)) {
        if (!valid) {
          message = message + ", ";
        } else {
          valid = false;
        }
        message = message + " " + getString(R.string.hint_lastName);
      }
      if ("".equals(card.holder)) {
        if (!valid) {
          message = message + ", ";
        } else {
          valid = false;
        }
        message = message + " " + getString(R.string.hint_name_card);
      }
      if ("".equals(card.number)) {
        if (!valid) {
          message = message + ", ";
        } else {
          valid = false;
        }
        message = message + " " + getString(R.string.hint_nb_card);
      }
      if ("".equals(card.cvc)) {
        if (!valid) {
          message = message + ", ";
        } else {
          valid = false;
        }
        message = message + " " + getString(R.string.hint_code);
      }
      if ("".equals(card.expiration_date)) {
        if (!valid) {
          message = message + ", ";
        } else {
          valid = false;
        }
        message = message + " " + getString(R.string.hint_expiration);
      }
      // Position 0 of the spinner is the "expiry date" hint, which is not an empty string. This
      // check is what rejects an expiry that was never chosen, while the check above only catches
      // an empty item.
      if (spinnerExpiredCreditCard.getSelectedItemPosition() == 0) {
        if (!valid) {
          message = message + ", ";
        } else {
          valid = false;
        }
        message = message + " " + getString(R.string.hint_expiration);
      }
      if (!valid) {
        Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_LONG).show();
      }
      if (valid) {
        // The button is disabled so the payment cannot be sent twice. onResult enables it again
        // when a PROCESS_BOOKING or BOOK_DEAL response arrives.
        bookNowButton.setEnabled(false);
        TaskManager.getInstance().enqueueTasks(new WebTask(this, RequestType.PROCESS_BOOKING, bookingId, bookingUser, card, addedValues));
        // The window-token check skips hiding the keyboard when the button is not attached to a
        // window.
        if (bookNowButton != null && bookNowButton.getWindowToken() != null) {
          ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
              .hideSoftInputFromWindow(bookNowButton.getWindowToken(), 0);
        }
      }
    }
  }

  public BookingFragment() {
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_booking, container, false);
    setHasOptionsMenu(false);

    // A null user means nobody is logged in. onCreateView and onResume both check for this and
    // show a toast, but the rest of the setup still runs.
    user = User.getRegisteredUser(getActivity().getApplicationContext());

    Bundle arguments = getArguments();
    if (arguments != null) {
      dealId = arguments.getInt("ARG_DEAL_ID", -1);
      nightNb = arguments.getInt("ARG_NB_NIGHTS", 1);
    }
    scrollView = ((ScrollView) rootView.findViewById(R.id.layout_scrollview));
    loadingLayout = ((LinearLayout) rootView.findViewById(R.id.layout_loading_form));

    // The login check runs only when a valid deal id was passed. customerId stays 0 when the user
    // is missing, and that value would be sent by sendBookingCreation.
    if (dealId > 0 && getActivity() != null) {
      if (user == null) {
        ((BaseActivity) getActivity()).getLoadingDialog().hide();
        Toast.makeText(getActivity().getApplicationContext(), R.string.you_need_to_be_connected_to_book_a_hotel_,
                Toast.LENGTH_SHORT).show();
      } else {
        customerId = user.id;
      }
    }

    bookingLoader = new BookingLoaderCallbacks(getActivity(), getLoaderManager());
    // Asks the loader for a pending 3-D Secure booking for this deal and night count.
    // BookingCallback receives the answer.
    bookingLoader.requestPending3DSecureBooking(dealId, nightNb, new BookingCallback(this));

    //Expiration Spinner
    Calendar calendar = Calendar.getInstance();
    // The expiry list is the hint item followed by 61 months in "yyyy-MM" form, starting with the
    // current month. Calendar.MONTH is zero-based, so index 8 gives monthInt 9, which is padded to
    // "09".
    ArrayList<String> spinnerDateList = new ArrayList<String>();
    spinnerDateList.add(getString(R.string.expiry_date));  // Add the hint as first element
    for (int i = 0; i <= 60; i++) {

      int yearInt = calendar.get(Calendar.YEAR);
      String year = String.valueOf(yearInt);

      int monthInt = calendar.get(Calendar.MONTH) + 1;
      String month;
      if (monthInt >= 10) {
        month = String.valueOf(monthInt);

      } else {
        month = "0" + monthInt;
      }
      String expireDate = year + "-" + month;

      spinnerDateList.add(expireDate);

      // Adding one month at a time rolls the year over, so the month after "...-12" is January of
      // the next year.
      calendar.add(Calendar.MONTH, 1);
    }

    // Copies the list into an array for HintSpinnerAdapter, with the hint still at index 0.
    String[] items = new String[spinnerDateList.size()];
    int j = 0;
    for (String k : spinnerDateList) {
      items[j] = k;
      j++;
    }

    HintSpinnerAdapter adapter = new HintSpinnerAdapter(this, getActivity(), items);
    Spinner spinnerExpiredCreditCard = (Spinner) rootView.findViewById(
            R.id.spinner_expiration_credit_card);
    spinnerExpiredCreditCard.setAdapter(adapter);
    // Selecting the hint at position 0 makes a new form start with no expiry chosen, which
    // sendBookingPayment rejects.
    spinnerExpiredCreditCard.setSelection(0);
//end of expired credit card expiration

    bookNowButton = ((Button) rootView.findViewById(R.id.bookNow));
    bookNowButton.setOnClickListener(new PaymentClickListener(this));


    cvcField = ((EditText) rootView.findViewById(R.id.et_code_credit_card));
    cardNumberField = ((EditText) rootView.findViewById(R.id.et_nb_credit_card));
    cardNumberField.addTextChangedListener(new CardNumberWatcher(this));

    firstNameField = ((EditText) rootView.findViewById(R.id.et_first_name));
    lastNameField = ((EditText) rootView.findViewById(R.id.et_family_name));
    cardHolderField = ((EditText) rootView.findViewById(R.id.et_name_credit_card));


    // All five text fields share one done-action listener.
    EditorDoneListener onDoneEditorAction = new EditorDoneListener(this);
    cvcField.setOnEditorActionListener(onDoneEditorAction);
    cardNumberField.setOnEditorActionListener(onDoneEditorAction);
    firstNameField.setOnEditorActionListener(onDoneEditorAction);
    lastNameField.setOnEditorActionListener(onDoneEditorAction);
    cardHolderField.setOnEditorActionListener(onDoneEditorAction);

    // The 3-D Secure web view starts hidden. FadeInRunnable shows it after a page loads, and
    // FadeOutRunnable hides it again on load start or failure.
    threeDsWebView = (ThreeDSecureWebView) rootView.findViewById(R.id.threeDS_web_view);
    threeDsWebView.setListener(this);
    threeDsWebView.setVisibility(View.GONE);

    return rootView;
  }

  @Override
  public void onResume() {
    // While the booking is in progress, the action bar title changes and navigation is turned off
    // through BaseActivity.
    ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
    if (actionBar != null) {
      actionBar.setTitle(R.string.booking_in_progress);
      ((BaseActivity) getActivity()).setNavigationEnabled(false);
      ((BaseActivity) getActivity()).refreshMenu();
      actionBar.setIcon(android.R.color.transparent);
    }
    // Repeats the login check on each resume, because the registered user may have changed while
    // the fragment was paused.
    if (User.getRegisteredUser(getActivity().getApplicationContext()) == null) {
      ((BaseActivity) getActivity()).getLoadingDialog().hide();
      Toast.makeText(getActivity().getApplicationContext(), R.string.you_need_to_be_connected_to_book_a_hotel_,
              Toast.LENGTH_SHORT).show();
    }
    super.onResume();
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public final void onResult(int status, WebTask result) {
    // Results that arrive after the fragment has lost its view or activity are dropped, because
    // every branch below touches views or the activity.
    if (getView() == null || getActivity() == null) {
      return;
    }
    // currentDeal is looked up again from the stored deals by dealId for each result.
    // handleBookingStatus uses it for tracking names and ids.
    Deal currentDeal = Deal.getFromId(getActivity().getApplicationContext(), dealId);
    // Status 1 only shows the overlay. Status 3 shows a generic error dialog whose button goes
    // through HomeDialogListener. Any other status is handled only when the task carries an error
    // object, and the booking is then read from error.data.
    if (status == 1) {
      loadingLayout.setVisibility(View.VISIBLE);
    } else if (status == 3) {
      AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
      alertBuilder.setCancelable(false);
      alertBuilder.setMessage(R.string.oups_sorry);
      alertBuilder.setPositiveButton(R.string.three_d_secure_time_out_popup_yes,
              new HomeDialogListener(this));
      AlertDialog alertDialog = alertBuilder.create();
      alertDialog.show();
    } else if (result.error != null) {
      // A CLONE_BOOKING answer hides the overlay started by handleBookingStatus. It also adopts
      // the returned booking id, so that later requests target the new booking.
      if (result.type == RequestType.CLONE_BOOKING) {
        loadingLayout.setVisibility(View.GONE);

        if (result.error.data instanceof Booking) {
          bookingId = ((Booking) result.error.data).id;
        }

      } else if (result.type == RequestType.FETCH_BOOKING) {
        // Each FETCH_BOOKING result increases pollCount. Starting from 1 after onLoading, results
        // two to four schedule another poll while the payment is in progress, and the fourth
        // result (pollCount 5) ends polling with a dialog.
        if (result.error.data instanceof Booking) {
          pollCount++;
          Booking booking = (Booking) result.error.data;
          bookingId = booking.id;
          if (pollCount >= 5) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
            alertBuilder.setCancelable(false);
            if (retryCount >= 3) {
              alertBuilder.setTitle(R.string.three_d_secure_time_out_popup_title_fail);
              alertBuilder.setMessage(R.string.three_d_secure_time_out_popup_message_fail);
              alertBuilder.setPositiveButton(R.string.three_d_secure_time_out_popup_message_fail_button,
                      new EmailSupportListener(this));
            } else {
              alertBuilder.setTitle(R.string.three_d_secure_time_out_popup_title);
              alertBuilder.setMessage(R.string.three_d_secure_time_out_popup_message);
              alertBuilder.setPositiveButton(R.string.three_d_secure_time_out_popup_yes,
                      new PaymentRetryListener(this));
            }
            AlertDialog alertDialog = alertBuilder.create();
            alertDialog.show();

            loadingLayout.setVisibility(View.GONE);
          } else if (booking.bookingPayment.status.equals("2factor_authorization_in_progress")) {

            /* Schedule the next poll, minus the time already spent since the last request. */
            final long maxWaitingTime = (long) (Math.log(Math.pow(5, pollCount)) / 3.0 * 1000);
            // If a response arrives 400 ms after the request with n = 2, the next poll waits about
            // 673 ms. Math.max keeps the delay at 0 or more when the response is slower than the
            // target.
            long waitingTime = Math.max(maxWaitingTime - (System.currentTimeMillis() - lastRequestTime), 0);

            // Each scheduled poll runs on a new java.util.Timer thread. PollTimerTask is what
            // sends the next request.
            new Timer().schedule(new PollTimerTask(this), waitingTime);
          } else {
            handleBookingStatus(booking, currentDeal);
          }
        }
      } else if (result.type == RequestType.PROCESS_BOOKING || RequestType.BOOK_DEAL == result.type) {
        if (result.error.data instanceof Booking) {
          Booking booking = (Booking) result.error.data;

          // The button is enabled again for any booking response, so the user can retry after a
          // refusal or an error.
          bookNowButton.setEnabled(true);
          if (booking != null && booking.bookingPayment != null && booking.bookingPayment.status != null) {
            if ("2factor_authorization_in_progress".equals(booking.bookingPayment.status)) {
              //3D Secure
              if (booking != null && booking.callbackHtml != null) {
                h.a("vlr.booking.id", "booking.id:[" + booking.id + "]");
                h.a("vlr.booking.callbackhtml.encoded", "callbackhtml.encoded:[" + booking.callbackHtml + "]");
                // The server sends the 3-D Secure page Base64-encoded, and it is decoded as UTF-8
                // text. If decoding throws, booking.callbackHtml keeps the encoded text, and that
                // text is what gets loaded.
                byte[] data = Base64.decode(booking.callbackHtml, Base64.DEFAULT);

                try {
                  booking.callbackHtml = new String(data, "UTF-8");

                  callbackHtml = booking.callbackHtml;
                  h.a("vlr.booking.callbackhtml.decoded", "callbackhtml.decoded:[" + booking.callbackHtml + "]");
                  h.a(new Throwable("SuccessfulDecodingStringException"));
                } catch (UnsupportedEncodingException e) {
                  h.a("vlr.booking.callbackhtml.decoded.exception", "callbackhtml.decoded.exception:[" + booking.callbackHtml + "]");
                  h.a(e);
                  e.printStackTrace();
                }
                // The page is loaded with an about:blank base URL. The web view's listener then
                // reports onLoading and onLoaded or onFailed, which drive polling and the fade.
                threeDsWebView.loadDataWithBaseURL("about:blank", booking.callbackHtml, "text/html", "UTF-8", "about:blank");

              } else {
                // A 3-D Secure response without HTML cannot be shown, so the overlay is dropped
                // and the payment is reported as refused.
                loadingLayout.setVisibility(View.GONE);
                Toast.makeText(getActivity().getApplicationContext(), R.string.payment_refused, Toast.LENGTH_SHORT).show();
              }
            } else {
              handleBookingStatus(booking, currentDeal);
            }
          }
        }
      }
    }

  }


  /**
   * Shows a non-cancelable dialog with one button that has no listener, so tapping it only closes
   * the dialog.
   */
  public final void showAlert(String title, String message) {
    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
    alertBuilder.setTitle(title);
    alertBuilder.setMessage(message);
    alertBuilder.setCancelable(false);
    alertBuilder.setPositiveButton(R.string.three_d_secure_time_out_popup_yes, null);
    AlertDialog alertDialog = alertBuilder.create();
    alertDialog.show();
  }


  /**
   * Will populate all fields needed to show the booked hotel information.
   */
  @SuppressLint("NewApi")
  public final void showBooking(Booking booking) {
    NumberFormat formatter;
    String offer_text;
    TextView tv;

    final View view = getView();
    // Returns early when there is no booking, no deal or no activity. The loading dialog is still
    // hidden when an activity exists, so the dialog does not stay up.
    if (booking == null || booking.deals == null || booking.deals.isEmpty() || getActivity() == null) {
      if (getActivity() != null) {
        ((BaseActivity) getActivity()).getLoadingDialog().hide();
      }
      return;
    }

    Deal deal = booking.deals.get(0);

    formatter = new DecimalFormat("##.##");

    // price_redeem arrives as a string. A non-numeric value makes parseDouble throw. The "%.02f"
    // format turns 12.5 into "12.50", using the default locale's decimal separator.
    double price_redeem = Double.parseDouble(booking.price_redeem);
    String price_redeem_formatted = String.format("%.02f", price_redeem);

    tv = (TextView) view.findViewById(R.id.tv_offer);
    if (price_redeem > 0) {
      offer_text = getActivity().getString(R.string.price_redeem, price_redeem_formatted);
      tv.setText(offer_text);
      tv.setVisibility(View.VISIBLE);
    } else {
      tv.setVisibility(View.GONE);
    }

    TextView deals_hotel_name = (TextView) view.findViewById(R.id.tv_name);
    deals_hotel_name.setText(deal.name);

    RatingBar deals_hotel_ratingBar = (RatingBar) view.findViewById(R.id.rb_stars);
    // The rating bar shows as many stars as the hotel has. It is made invisible, not removed, for
    // 0 stars, so the layout keeps its space.
    if (deal.hotel.nb_star > 0) {
      deals_hotel_ratingBar.setNumStars(deal.hotel.nb_star);
      deals_hotel_ratingBar.setVisibility(View.VISIBLE);
    } else {
      deals_hotel_ratingBar.setVisibility(View.INVISIBLE);
    }

    if (deal.hotel != null && deal.hotel.address != null) {
      TextView deal_hotel_street = (TextView) view.findViewById(R.id.tv_address);
      // The zip code and city are added only when a city object exists. Otherwise only the first
      // street line is shown.
      if (deal.hotel.address.cityObject != null) {
        deal_hotel_street.setText(deal.hotel.address.street_1 + " " + deal.hotel.address.zip_code + " " + deal.hotel.address.cityObject.name);
      } else {
        deal_hotel_street.setText(deal.hotel.address.street_1);
      }
    }
    //----- update price information
    MoneyFormatter pf = new MoneyFormatter(getResources().getConfiguration().locale);
    FancyPriceView booking_final_price = (FancyPriceView) view.findViewById(R.id.tv_real_price);
    // totalPrice is kept as a field for later use. The same Money value feeds both the large price
    // view and the added-values total.
    totalPrice = Double.parseDouble(booking.price_total);
    Money total_price = new Money(totalPrice, deal.currency);
    booking_final_price.setPrice(total_price);

    final TextView bookingAddedValuesTotalPrice = (TextView) view.findViewById(R.id.booking_added_values_total_price);
    bookingAddedValuesTotalPrice.setText(pf.format(total_price));

    Money original_price = new Money(deal.getOriginalPriceWithNightNumber(nightNb), deal.currency);
    FontTextView booking_original_price = (FontTextView) view.findViewById(R.id.tv_original_price);
    // The original price is cast to int before formatting, so the decimals are dropped: 149.99
    // shows as "149" followed by the symbol of the deal's currency.
    booking_original_price.setText(formatter.format((int) deal.getOriginalPriceWithNightNumber(nightNb)) + Currency.getInstance(deal.currency).getSymbol());

    // FETCH ADDITIONAL SERVICE
    LinearLayout contentLayout = (LinearLayout) view.findViewById(R.id.booking_added_values);
    TextView addedValuesTitle = (TextView) view.findViewById(R.id.booking_added_values_section_title),
        nonOptionalTitle,
        nonOptionalDescription,
        nonOptionalPrice,
        nonOptionalOffered;
    TextView optionalPriceDescription;
    View addedValuesSeparator = view.findViewById(R.id.booking_added_values_separator), addedValueView;
    // The added-values title and separator start hidden. Each loop turns them on, so they appear
    // only when at least one row exists.
    addedValuesTitle.setVisibility(View.GONE);
    addedValuesSeparator.setVisibility(View.GONE);

    List<AddedValues> nonOptionalAddedValues = deal.getNonOptionalAddedValues(booking.addedValues);
    List<AddedValues> optionalAddedValues = deal.getOptionalAddedValues(booking.addedValues);
    for (AddedValues nonOptionalAddedValue : nonOptionalAddedValues) {
      addedValuesTitle.setVisibility(View.VISIBLE);
      addedValuesSeparator.setVisibility(View.VISIBLE);
      addedValueView = (getActivity().getLayoutInflater()).inflate(R.layout.added_values_booking_non_optional, null);
      nonOptionalTitle = (TextView) addedValueView.findViewById(R.id.added_values_booking_non_optional_title);
      nonOptionalTitle.setText(nonOptionalAddedValue.title);
      nonOptionalTitle.setTypeface(Typeface.DEFAULT_BOLD);
      nonOptionalDescription = (TextView) addedValueView.findViewById(R.id.added_values_booking_non_optional_description);
      nonOptionalDescription.setText(nonOptionalAddedValue.description);
      nonOptionalPrice = (TextView) addedValueView.findViewById(R.id.added_values_booking_non_optional_price);
      String formattedPrice = pf.format(new Money(nonOptionalAddedValue.priceTotal.amount, nonOptionalAddedValue.priceUnit.currency));
      nonOptionalPrice.setText(formattedPrice);
      nonOptionalOffered = (TextView) addedValueView.findViewById(R.id.added_values_booking_non_optional_offered);
      nonOptionalOffered.setVisibility(View.GONE);
      // An offered service shows its price struck through and shows the offered label. A paid
      // service instead has " (+price)" added to its title.
      if (nonOptionalAddedValue.offered) {
        nonOptionalOffered.setVisibility(View.VISIBLE);
        SpannableString spanned = new SpannableString(formattedPrice);
        spanned.setSpan(
            new StrikethroughSpan(),
            0,
            formattedPrice.length(),
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        );
        nonOptionalPrice.setText(spanned, TextView.BufferType.SPANNABLE);
      } else {
        nonOptionalTitle.setText(
            nonOptionalAddedValue.title +
                " (+" +
                pf.format(new Money(nonOptionalAddedValue.priceTotal.amount, nonOptionalAddedValue.priceTotal.currency)) +
                ")"
        );
      }

      contentLayout.addView(addedValueView);

    }

    CheckBox optionalCheckBox;
    for (AddedValues optionalAddedValue : optionalAddedValues) {
      addedValuesTitle.setVisibility(View.VISIBLE);
      addedValuesSeparator.setVisibility(View.VISIBLE);
      addedValueView = (getActivity().getLayoutInflater()).inflate(R.layout.added_values_booking_optional, null);
      nonOptionalTitle = (TextView) addedValueView.findViewById(R.id.added_values_booking_optional_title);
      nonOptionalTitle.setText(optionalAddedValue.title);
      nonOptionalTitle.setTypeface(Typeface.DEFAULT_BOLD);
      nonOptionalDescription = (TextView) addedValueView.findViewById(R.id.added_values_booking_optional_description);
      nonOptionalDescription.setText(optionalAddedValue.description);
      optionalPriceDescription = (TextView) addedValueView.findViewById(R.id.added_values_booking_optional_price_description);
      optionalPriceDescription.setVisibility(View.GONE);
      // A blank code skips the unit-price breakdown. For code "breakfast", the breakdown reads
      // unit price x nights x guests, for example "(10,00 € x 2 nuits x 2 pers.)".
      if (MiscUtils.isNotBlank(optionalAddedValue.code)) {
        if (optionalAddedValue.code.equalsIgnoreCase("breakfast")) {
          // Show the optional text, right to the checkbox
          String quantity = pf.format(new Money(optionalAddedValue.priceUnitDescription.price_unit, optionalAddedValue.priceUnitDescription.currency));
          optionalPriceDescription.setVisibility(View.VISIBLE);
          optionalPriceDescription.setText("(" + quantity + " x " + nightNb + " nuits x " + optionalAddedValue.priceUnitDescription.quantity + " pers.)");
        }
      }
      if (!optionalAddedValue.offered) {
        nonOptionalTitle.setText(optionalAddedValue.title + " (+" + pf.format(new Money(optionalAddedValue.priceTotal.amount, optionalAddedValue.priceTotal.currency)) + ")");
      }
      optionalCheckBox = (CheckBox) addedValueView.findViewById(R.id.added_values_booking_optional_checkbox);
      // Each optional row gets its own listener, which is given the checkbox, the service, the
      // total-price view and the formatter.
      optionalCheckBox.setOnClickListener(new AddedValueCheckListener(this, optionalCheckBox, optionalAddedValue, bookingAddedValuesTotalPrice, pf));
      contentLayout.addView(addedValueView);
    }

    tv = (TextView) view.findViewById(R.id.tv_nb_rooms);
    String str = getActivity().getResources().getString(R.string.chambres_pour_1_d_personnes, deal.guest_nb);
    tv.setText(str);

    Date arrivalDate = null;

    try {
      // A non-empty scheduled_date is parsed as a plain day. Otherwise start_at is parsed as a
      // timestamp with a numeric zone offset such as "+0200".
      if (deal.scheduled_date != null && !"".equals(deal.scheduled_date)) {
        SimpleDateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        arrivalDate = dateParser.parse(deal.scheduled_date);
      } else {
        SimpleDateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        arrivalDate = dateParser.parse(deal.start_at);
      }
    } catch (ParseException e) {
    }
    Locale locale = getResources().getConfiguration().locale;

    String dateFormat = "dd/MM";

    // On API 18 and later, the pattern is chosen for the locale from day and month. On older
    // versions, English gets "MM/dd" and every other language keeps "dd/MM".
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
      dateFormat = android.text.format.DateFormat.getBestDateTimePattern(locale, "dd/MM");
    } else {
      if (locale.getLanguage().equals("en")) {
        dateFormat = "MM/dd";
      }
    }

    SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormat, Locale.US);
    // A date that failed to parse leaves the arrival and departure lines out.
    if (arrivalDate != null) {
      Calendar cal = Calendar.getInstance();
      cal.setTime(arrivalDate);
      String strArrivalDate = dateFormatter.format(cal.getTime());
      // The departure date is the arrival date plus nightNb days, and Calendar rolls over month
      // ends. Day 30 of a 30-day month plus 2 nights gives day 2 of the next month.
      cal.add(Calendar.DAY_OF_MONTH, nightNb);

      String strDepartureDate = dateFormatter.format(cal.getTime());

      tv = (TextView) view.findViewById(R.id.tv_arrival_date);

      tv.setText(getActivity().getResources().getString(R.string.arrival_date, strArrivalDate));
      tv = (TextView) view.findViewById(R.id.tv_departure_date);

      tv.setText(getActivity().getResources().getString(R.string.departure_date, strDepartureDate));
    }

    tv = (TextView) view.findViewById(R.id.tv_nb_nights);
    tv.setText(getActivity().getResources().getQuantityString(R.plurals.lenght_xxx_nights, nightNb, nightNb));

    tv = (TextView) view.findViewById(R.id.tv_offer_cumul);
    // Each of the two placeholders gets an empty string when the deal allows it, or the "not"
    // string when it does not. This produces the cancelable and refundable wording.
    tv.setText(getString(R.string.offer_cumul_warning, deal.is_cancelable ? "" : getString(R.string.not), deal.is_refundable ? "" : getString(R.string.not)));

    ImageView picture = (ImageView) view.findViewById(R.id.iv_image);
    // No image is set when the hotel has no pictures. With pictures but no first image URL, the
    // stamp drawable is used as the background.
    if (!deal.hotel.pictures.isEmpty()) {
      String url = deal.getFirstImage();
      if (url != null) {
        Picasso.with(getActivity()).load(url).fit().centerCrop().into(picture);
      } else {
        picture.setBackgroundResource(R.drawable.vlr_stamp);
      }
    }

    ((EditText) view.findViewById(R.id.et_first_name)).setText(user.first_name);
    ((EditText) view.findViewById(R.id.et_family_name)).setText(user.last_name);
    ((EditText) view.findViewById(R.id.et_name_credit_card)).setText(user.last_name + " " + user.first_name);

    ImageButton ib_info = (ImageButton) view.findViewById(R.id.ib_info);
    ib_info.setOnClickListener(new TermsClickListener(this));
  }

  @Override
  public final void onFailed() {
    // The HTML is logged only while the web view exists. The toast and fade-out follow either way,
    // and no polling starts after a failed load.
    if (threeDsWebView != null) {
      h.a("vlr.booking.authorization.error", "webview.html:[" + callbackHtml + "]");
    }
    h.a(new Throwable("AuthorizationWebPageLoadingException"));
    Toast.makeText(getActivity(), getResources().getString(R.string.three_d_secure_loading_page_error), Toast.LENGTH_SHORT).show();
    refreshOnUiThread();
  }

  @Override
  public final void onLoaded() {
    // The web view is revealed one second after the page finishes loading, through FadeInRunnable.
    threeDsWebView.postDelayed(new FadeInRunnable(this), 1000);
  }

  @Override
  public final void onLoading() {
    // A new 3-D Secure page load hides the web view, resets pollCount to 1 and sends the first
    // FETCH_BOOKING. This starts the polling cycle that onResult continues.
    refreshOnUiThread();
    pollCount = 1;
    requestBooking();
  }

  private void refreshOnUiThread() {
    // Skips the fade when the fragment is detached, because runOnUiThread needs the activity.
    if (getActivity() == null || !isAdded()) {
      return;
    }
    getActivity().runOnUiThread(new FadeOutRunnable(this));
  }

  public final void requestBooking() {
    Log.d("DEBUG", "SEND GET BOOKING");
    // Records the send time before queuing, so the next poll delay counts from the moment this
    // request left.
    lastRequestTime = System.currentTimeMillis();
    TaskManager.getInstance().enqueueTasks(new WebTask(this, RequestType.FETCH_BOOKING, String.valueOf(bookingId), null));
  }

  public final void sendBookingCreation() {
    // Sends the deal, night count and customer id as BOOK_DEAL parameters. The answer is handled
    // in onResult together with PROCESS_BOOKING.
    Hashtable<String, Integer> params = new Hashtable<String, Integer>();
    params.put("deal_id", dealId);
    params.put("night_nb", nightNb);
    params.put("customer_id", customerId);
    TaskManager.getInstance().enqueueTasks(new WebTask(this, RequestType.BOOK_DEAL, params, null));
  }

}
