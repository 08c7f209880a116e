/*
 * Fetches hotel deals from the backend: one deal by id, one page of deals for a marketing city and
 * number of nights, and the best-discount selection. Each method sends the registered user's token
 * header when a user exists and adds query parameters through ApiRequest.addParameter. It then
 * parses the body with the inherited parseResponse into DealDataModel or DealsDataModel. All three
 * ask for picture_quality=hd.
 */
package com.c4m.verylastroom.deal;

import com.c4m.sdk.http.ApiRequest;
import com.c4m.sdk.parsers.ParseResult;
import com.c4m.sdk.parsers.datamodels.DealDataModel;
import com.c4m.sdk.parsers.datamodels.DealsDataModel;
import com.c4m.sdk.parsers.datamodels.User;
import com.c4m.verylastroom.MyApplication;
import com.c4m.verylastroom.api.BaseApi;

import java.util.HashMap;
import java.util.Map;

public final class DealApi extends BaseApi {
    private static DealApi instance;

    public static DealApi getInstance() {
        if (instance == null) instance = new DealApi();
        return instance;
    }

    private DealApi() {
    }

    public final ParseResult fetchDeal(int id) {
        User user = User.getRegisteredUser(MyApplication.getInstance());
        Map<String, String> headerParams = new HashMap<>();
        if (user != null)
            headerParams.put("X-CUSTOMER-TOKEN", User.getCustomerToken(user));

        // The id is appended directly, so 42 gives .../v2/deal/42.json.
        String url = "https://api.hotel-app.example/v2/deal/" + id + ".json";
        ApiRequest request = new ApiRequest(url, headerParams);
        // expand names the nested hotel fields to embed in the single-deal response: pictures,
        // address and description.
        request.addParameter("expand", "deal.hotel.pictures,deal.hotel.address,deal.hotel.description");
        request.addParameter("picture_quality", "hd");
        String response = request.execute();
        return parseResponse(response, DealDataModel.class);
    }

    public final ParseResult fetchDeals(int marketingCityId, int nbNight, int page) {
        User user = User.getRegisteredUser(MyApplication.getInstance());
        Map<String, String> headerParams = new HashMap<>();
        if (user != null)
            headerParams.put("X-CUSTOMER-TOKEN", User.getCustomerToken(user));

        String url = "https://api.hotel-app.example/v2/deal.json";
        ApiRequest request = new ApiRequest(url, headerParams);
        request.addParameter("marketing_city_id", String.valueOf(marketingCityId));
        request.addParameter("picture_quality", "hd");
        request.addParameter("nb_night", String.valueOf(nbNight));
        // page selects which page of the city's deals comes back, counted by the backend.
        request.addParameter("page", String.valueOf(page));
        // The list expands only the hotel address, fewer nested fields than fetchDeal requests for
        // a single deal.
        request.addParameter("expand", "deal.hotel.address");
        String response = request.execute();
        return parseResponse(response, DealsDataModel.class);
    }

    public final ParseResult fetchBestDeals() {
        User user = User.getRegisteredUser(MyApplication.getInstance());
        Map<String, String> headerParams = new HashMap<>();
        if (user != null)
            headerParams.put("X-CUSTOMER-TOKEN", User.getCustomerToken(user));

        // The type filter is fixed in the URL itself rather than added with addParameter.
        String url = "https://api.hotel-app.example/v2/deals/selection.json?type=best_discount";
        ApiRequest request = new ApiRequest(url, headerParams);
        request.addParameter("picture_quality", "hd");
        String response = request.execute();
        return parseResponse(response, DealsDataModel.class);
    }
}
