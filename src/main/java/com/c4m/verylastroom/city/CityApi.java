/*
 * Fetches city data over HTTP: one city or the full list from the hotel backend, plus city
 * suggestions and place details from the Google Places web service. Every method follows one
 * pattern. It puts the registered user's token in an X-CUSTOMER-TOKEN header when a user is
 * registered, builds the URL, calls ApiRequest, and passes the returned body with the expected
 * model class to the inherited parseResponse. The two Places methods URL-encode their input and
 * turn encoding or JSON failures into a ParseResult with code 2 and no data.
 */
package com.c4m.verylastroom.city;

import android.location.Location;

import com.c4m.sdk.http.ApiRequest;
import com.c4m.sdk.parsers.ParseResult;
import com.c4m.sdk.parsers.datamodels.CitiesDataModel;
import com.c4m.sdk.parsers.datamodels.CityDataModel;
import com.c4m.sdk.parsers.datamodels.GooglePlaceDetails;
import com.c4m.sdk.parsers.datamodels.GooglePlaces;
import com.c4m.sdk.parsers.datamodels.User;
import com.c4m.verylastroom.MyApplication;
import com.c4m.verylastroom.api.BaseApi;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class CityApi extends BaseApi {
    /**
     * Single shared instance, created on the first getInstance call and reused afterwards.
     */
    private static CityApi instance;

    public static CityApi getInstance() {
        if (instance == null) instance = new CityApi();
        return instance;
    }

    private CityApi() {
    }

    public final ParseResult fetchCity(String id) {
        User user = User.getRegisteredUser(MyApplication.getInstance());
        Map<String, String> headerParams = new HashMap<>();
        if (user != null)
            headerParams.put("X-CUSTOMER-TOKEN", User.getCustomerToken(user));

        String url = "https://api.hotel-app.example/v2/city/#.json";
        // "[#]" is a character class matching a literal '#', so only the first '#' is replaced;
        // for example, id "42" gives .../v2/city/42.json.
        url = url.replaceFirst("[#]", String.valueOf(id));

        ApiRequest request = new ApiRequest(url, headerParams);
        String response = request.execute();
        return parseResponse(response, CityDataModel.class);
    }

    public final ParseResult searchCities(String query, Location location) {
        ParseResult parseResult;
        try {
            User user = User.getRegisteredUser(MyApplication.getInstance());
            Map<String, String> headerParams = new HashMap<>();
            if (user != null)
                headerParams.put("X-CUSTOMER-TOKEN", User.getCustomerToken(user));

            // Locale.US keeps '.' as the decimal mark, so the coordinates read like
            // location=48.856600,2.352200 with %f's six decimals. Without a location the same
            // request is sent minus the location parameter. The query is UTF-8 URL-encoded, so a
            // space becomes '+'.
            ApiRequest request = (location != null && location instanceof Location)
                    ?
                    new ApiRequest(String.format(Locale.US, "https://maps.googleapis.com/maps/api/place/autocomplete/json?input=%1$s&sensor=true&location=%2$f,%3$f&radius=500.000000&key=YOUR_GOOGLE_API_KEY&language=fr&types=(cities)", URLEncoder.encode(query, "UTF-8"), location.getLatitude(), location.getLongitude()), headerParams)
                    :
                    new ApiRequest(String.format(Locale.US, "https://maps.googleapis.com/maps/api/place/autocomplete/json?input=%1$s&sensor=true&radius=500.000000&key=YOUR_GOOGLE_API_KEY&language=fr&types=(cities)", URLEncoder.encode(query, "UTF-8")), headerParams);
            String response = request.execute();
            parseResult = parseResponse(response, GooglePlaces.class);
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is required on every Java platform, so this branch only covers the checked
            // exception that URLEncoder.encode declares.
            e.printStackTrace();
            parseResult = new ParseResult(2, "Unable to parse data", null);
        }
        return parseResult;
    }

    public final ParseResult fetchCities() {
        User user = User.getRegisteredUser(MyApplication.getInstance());
        Map<String, String> headerParams = new HashMap<>();
        if (user != null)
            headerParams.put("X-CUSTOMER-TOKEN", User.getCustomerToken(user));

        String url = "https://api.hotel-app.example/v2/city.json";
        ApiRequest request = new ApiRequest(url, headerParams);
        String response = request.execute();
        return parseResponse(response, CitiesDataModel.class);
    }

    public final ParseResult fetchPlaceDetails(String placeId) {
        ParseResult parseResult;
        try {
            User user = User.getRegisteredUser(MyApplication.getInstance());
            Map<String, String> headerParams = new HashMap<>();
            if (user != null)
                headerParams.put("X-CUSTOMER-TOKEN", User.getCustomerToken(user));

            ApiRequest request = new ApiRequest(String.format("https://maps.googleapis.com/maps/api/place/details/json?placeid=%1$s&language=fr&key=YOUR_GOOGLE_API_KEY", URLEncoder.encode(placeId, "UTF-8")), headerParams);
            String response = request.execute();
            // No body at all means the server could not be reached: an HTTP error, as in parseResponse.
            if (response == null)
                return parseResponse(null, GooglePlaceDetails.class);

            // The details response wraps the place in a "result" object, and only that object is
            // handed to parseResponse. A body that is not JSON or has no "result" throws
            // JSONException and ends in the code 2 result below.
            JSONObject root = new JSONObject(response);
            JSONObject result = root.getJSONObject("result");

            parseResult = parseResponse(result.toString(), GooglePlaceDetails.class);
        } catch (UnsupportedEncodingException | JSONException e) {
            e.printStackTrace();
            parseResult = new ParseResult(2, "Unable to parse data", null);
        }

        return parseResult;
    }
}
