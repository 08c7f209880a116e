/*
 * Fetches page data through one shared instance that is created on the first getInstance call.
 * fetchPages looks up the registered user, adds that user's customer token to the request
 * parameters when a user exists, and runs the request against a fixed endpoint. The inherited
 * parseResponse then turns the response into a ParseResult typed as PageDataModel.
 */
package com.c4m.verylastroom.network.pages;

import com.c4m.sdk.http.ApiRequest;
import com.c4m.sdk.parsers.ParseResult;
import com.c4m.sdk.parsers.datamodels.PageDataModel;
import com.c4m.sdk.parsers.datamodels.User;
import com.c4m.verylastroom.MyApplication;
import com.c4m.verylastroom.api.BaseApi;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles pages fetching and parsing.
 * This is a singleton class.
 */
public final class PageFetcher extends BaseApi {


    // Singleton

    private static PageFetcher instance = null;

    private PageFetcher() {
    }

    public static PageFetcher getInstance() {

        if (instance == null) {
            instance = new PageFetcher();
        }
        return instance;
    }


    // Public

    public final ParseResult fetchPages() {

        final User user = User.getRegisteredUser(MyApplication.getInstance());

        Map<String, String> params = new HashMap<String, String>();
        // With no registered user the parameter map stays empty, and the request is sent without a
        // customer token.
        if (user != null) params.put("X-CUSTOMER-TOKEN", User.getCustomerToken(user));

        final ApiRequest request = new ApiRequest("https://api.hotel-deals.example/v2/page.json", params);

        // The request executes on the calling thread, and its response is parsed as a
        // PageDataModel.
        return parseResponse(request.execute(), PageDataModel.class);
    }
}
