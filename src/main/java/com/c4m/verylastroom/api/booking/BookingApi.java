/*
 * Sends booking requests to the remote booking service and returns each answer as a ParseResult
 * built by BaseApi.parseResponse. Each method builds the URL and adds the customer token header
 * when a user is given. It then sends the request through ApiRequest, posting a JSON body with
 * postJson for create, process and clone. The body is parsed into BookingDataModel, or into
 * BookingsDataModel for the latest-booking list. A JSONException while building the body leaves
 * the response null, which parseResponse reports as the code 4 HTTP error result.
 */
package com.c4m.verylastroom.api.booking;

import android.util.Log;

import com.c4m.sdk.http.ApiRequest;
import com.c4m.sdk.parsers.ParseResult;
import com.c4m.sdk.parsers.datamodels.BookingCreditCard;
import com.c4m.sdk.parsers.datamodels.BookingDataModel;
import com.c4m.sdk.parsers.datamodels.BookingsDataModel;
import com.c4m.sdk.parsers.datamodels.User;
import com.c4m.verylastroom.api.BaseApi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BookingApi extends BaseApi {

	private static BookingApi instance = null;

	private BookingApi() {
	}

	/**
	 * Creates the shared instance on the first call and returns that same instance on every later
	 * call.
	 */
	public static BookingApi getInstance() {
		if (instance == null) {
			instance = new BookingApi();
		}
		return instance;
	}

	public final ParseResult createDealBooking(int dealId, int nightsNb, User user) {

		String response = null;

		try {
			String requestString = "https://api.stayservice.example/v2/booking.json";

			Map<String, String> headers = new HashMap<>();
			if (user != null) {
				// Without a user the request carries no token header.
				headers.put("X-CUSTOMER-TOKEN", User.getCustomerToken(user));
			}
			ApiRequest client = new ApiRequest(requestString, headers);

			// The posted body has the shape
			// {"Booking":{"deal_id":…,"night_nb":…,"customer_id":…}}.
			JSONObject json = new JSONObject();
			JSONObject bookingJson = new JSONObject();
			bookingJson.put("deal_id", dealId);
			bookingJson.put("night_nb", nightsNb);
			bookingJson.put("customer_id", user.id);
			json.put("Booking", bookingJson);

			response = client.postJson(json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return parseResponse(response, BookingDataModel.class);
	}

	public final ParseResult processBooking(long bookingId, User user, BookingCreditCard card, List<String> addedValueIds) {

		// Without both a user and a card no request is sent, and the null response passed below
		// yields the code 4 HTTP error result.
		if (user != null && card != null) {

			String response = null;

			try {
				String requestString = "https://api.stayservice.example/v2/booking/#/process.json";
				// The single # placeholder becomes the id, so 42 gives …/booking/42/process.json.
				requestString = requestString.replaceFirst("[#]", String.valueOf(bookingId));

				Map<String, String> headers = new HashMap<>();
				if (user != null) {
					headers.put("X-CUSTOMER-TOKEN", User.getCustomerToken(user));
				}
				ApiRequest client = new ApiRequest(requestString, headers);

				JSONObject json = new JSONObject();
				JSONObject bookingJson = new JSONObject();

				JSONObject bookingCreditCardJson = new JSONObject();
				bookingCreditCardJson.put("holder", card.holder);
				bookingCreditCardJson.put("number", card.number);
				bookingCreditCardJson.put("cvc", card.cvc);
				bookingCreditCardJson.put("expiration_date", card.expiration_date);
				bookingJson.put("BookingCreditCard", bookingCreditCardJson);

				JSONObject bookingGuestJson = new JSONObject();
				bookingGuestJson.put("email_address", user.email_address);
				bookingGuestJson.put("last_name", user.last_name);
				bookingGuestJson.put("first_name", user.first_name);
				bookingJson.put("BookingGuest", bookingGuestJson);

				// add the Added Values
				JSONArray addedValuesJson = new JSONArray(addedValueIds);
				bookingJson.put("AddedValues", addedValuesJson);

				// The card, the guest details and the added value ids all sit under one Booking
				// key in the posted body.
				json.put("Booking", bookingJson);

				Log.d("DEBUG", "BOOKING URL = " + client.getUrl());
				response = client.postJson(json.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return parseResponse(response, BookingDataModel.class);
		}

		return parseResponse(null, BookingDataModel.class);
	}

	public final ParseResult fetchLatestBooking(User user) {
		String requestString = "https://api.stayservice.example/v2/booking.json";

		Map<String, String> headers = new HashMap<>();
		if (user != null) {
			headers.put("X-CUSTOMER-TOKEN", User.getCustomerToken(user));
		}
		ApiRequest client = new ApiRequest(requestString, headers);

		// Requests page 1 with a page size of 1, so only the first booking in the server's order
		// is asked for.
		client.addParameter("page", "1");
		client.addParameter("per_page", "1");

		String response = client.execute();

		return parseResponse(response, BookingsDataModel.class);
	}

	public final ParseResult fetchBooking(User user, String bookingId) {

		String requestString = "https://api.stayservice.example/v2/booking/#.json";
		// Every # is replaced by the id, so "17" gives …/booking/17.json.
		requestString = requestString.replaceAll("#", bookingId);

		Map<String, String> headers = new HashMap<>();
		headers.put("X-CUSTOMER-TOKEN", User.getCustomerToken(user));
		ApiRequest client = new ApiRequest(requestString, headers);

		String response = client.execute();

		ParseResult result = parseResponse(response, BookingDataModel.class);

		return result;
	}
	
	public final ParseResult cloneBooking(User user, String bookingId, boolean ccPending) {

		String requestString = "https://api.stayservice.example/v2/booking/#/clone.json";
		requestString = requestString.replaceAll("#", bookingId);

		String response = null;

		try {
			Map<String, String> headers = new HashMap<>();
			if (user != null) {
				headers.put("X-CUSTOMER-TOKEN", User.getCustomerToken(user));
			}
			ApiRequest client = new ApiRequest(requestString, headers);

			Log.d("DEBUG", "Request string = " + requestString);

			JSONObject json = new JSONObject();
			// The body stays the empty object {} unless ccPending is true, in which case it is
			// {"cc_pending":true}.
			if (ccPending) {
				json.put("cc_pending", ccPending);
			}

			response = client.postJson(json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return parseResponse(response, BookingDataModel.class);
	}

}
