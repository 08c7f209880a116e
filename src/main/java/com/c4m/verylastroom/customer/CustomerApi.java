/*
 * Calls the backend's customer endpoints: logging in with a form post, creating a customer with a
 * JSON post, and fetching one customer by id. Each request carries the given user's token in an
 * X-CUSTOMER-TOKEN header, and its body is parsed into CustomerDataModel by the inherited
 * parseResponse. encodeFormValue escapes values for login's form body and for createCustomer's
 * query string.
 */
package com.c4m.verylastroom.customer;

import com.c4m.sdk.http.ApiRequest;
import com.c4m.sdk.parsers.ParseResult;
import com.c4m.sdk.parsers.datamodels.CustomerDataModel;
import com.c4m.sdk.parsers.datamodels.User;
import com.c4m.sdk.utils.MiscUtils;
import com.c4m.verylastroom.api.BaseApi;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public final class CustomerApi extends BaseApi {
    private static CustomerApi instance;

    private CustomerApi() {
    }

    public static CustomerApi getInstance() {
        if (instance == null) instance = new CustomerApi();
        return instance;
    }

    public final ParseResult login(User user) {
        StringBuilder postParams = new StringBuilder();
        // A set facebook_id takes precedence: email and password are then not sent, and the
        // Facebook access token goes along instead.
        if (user.facebook_id != null) {
            // encodeFormValue escapes each value, so "a b&c" becomes "a+b%26c" and an '&' or '='
            // inside a value cannot split the form fields.
            postParams.append("facebook_id=").append(encodeFormValue(user.facebook_id))
                    .append("&")
                    .append("access_token=").append(encodeFormValue(user.facebook_access_token));
        } else {
            postParams.append("email_address=").append(encodeFormValue(user.email_address))
                    .append("&")
                    .append("password=").append(encodeFormValue(user.password));
        }

        Map<String, String> headerParams = new HashMap<>();
        if (user != null)
            headerParams.put("X-CUSTOMER-TOKEN", User.getCustomerToken(user));

        String url = "https://api.hotel-app.example/v2/customer/access_token.json";
        ApiRequest request = new ApiRequest(url, headerParams);
        String response = request.postForm(postParams.toString());
        return parseResponse(response, CustomerDataModel.class);
    }

    // URL-encodes a form value; null stays null so it is appended as "null"
    private static String encodeFormValue(Object value) {
        if (value == null) return null;
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is required on every Java platform, so this raw-text fallback only satisfies
            // the checked exception.
            return String.valueOf(value);
        }
    }

    public final ParseResult createCustomer(User user, String redeemCode) {
        Map<String, String> headerParams = new HashMap<>();
        if (user != null)
            headerParams.put("X-CUSTOMER-TOKEN", User.getCustomerToken(user));

        String url = "https://api.hotel-app.example/v2/customer.json";
        if (redeemCode != null)
            url += "?redeem_code=" + encodeFormValue(redeemCode);

        CustomerDataModel customerDataModel = new CustomerDataModel(user);
        // The user is wrapped in CustomerDataModel and serialized with the Gson instance from
        // MiscUtils.createGson.
        String data = MiscUtils.createGson().toJson(customerDataModel);
        ApiRequest request = new ApiRequest(url, headerParams);
        String response = request.postJson(data);
        return parseResponse(response, CustomerDataModel.class);
    }

    public final ParseResult fetchCustomer(User user) {
        // With no user, no request is made and null is returned, so callers must handle a null
        // result.
        ParseResult parseResult = null;
        if (user != null) {
            Map<String, String> headerParams = new HashMap<>();
            headerParams.put("X-CUSTOMER-TOKEN", User.getCustomerToken(user));

            String url = "https://api.hotel-app.example/v2/customer/#.json";
            url = url.replaceFirst("[#]", String.valueOf(user.id));

            ApiRequest request = new ApiRequest(url, headerParams);
            String response = request.execute();
            parseResult = parseResponse(response, CustomerDataModel.class);
        }
        return parseResult;
    }

}
