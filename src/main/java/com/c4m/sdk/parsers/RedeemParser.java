/*
 * Sends the code from payloadA as a form post, adding the registered customer's token header when
 * there is one, and turns the response into a ParseResult kept in task.error. An empty or missing
 * response becomes code 4. A server error found by parseError keeps its own code and message, and
 * an empty Redeem array becomes code 3 with the invalid-code message.
 */
package com.c4m.sdk.parsers;

import android.content.Context;

import com.c4m.sdk.http.ApiRequest;
import com.c4m.sdk.parsers.datamodels.User;
import com.c4m.sdk.webservices.RequestType;
import com.c4m.sdk.webservices.WebTask;
import com.c4m.verylastroom.R;
import com.c4m.verylastroom.network.deals.DealFetcher;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RedeemParser extends DataParser<String> {
    private static RedeemParser instance;

    private RedeemParser(Context context) {
        super(context);
    }

    /**
     * Once parseError finds nothing, only an empty Redeem array fails: {"Redeem":[{...}]} gives
     * code 0 and {"Redeem":[]} gives code 3. A body without a Redeem key, with a non-array Redeem
     * value, or that is not JSON at all also ends as code 0, because the JSONException is only
     * printed.
     */
    private ParseResult parseRedeemResponse(String response) {
        ParseStatus error = parseError(response);

        if (error != null) {
            return new ParseResult(error.code, error.message, null);
        }

        ParseResult result = null;

        try {
            JSONObject redeemResponse = new JSONObject(response);

            if (redeemResponse.has("Redeem")) {
                JSONArray redeemArray = redeemResponse.getJSONArray("Redeem");

                if (redeemArray.length() <= 0) {
                    String message = getContext().getResources().getString(R.string.invalid_code);

                    result = new ParseResult(3, message, null);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (result == null) {
            result = new ParseResult(0, null, null);
        }

        return result;
    }

    static RedeemParser getInstance(Context context) {
        if (instance == null)
            instance = new RedeemParser(context);

        instance.setContext(context);

        return instance;
    }

    @Override
    public final ParseResult parse(WebTask task) {
        if (RequestType.REDEEM == task.type) {
            if (task.payloadA == null || !(task.payloadA instanceof String)) {
                task.error = new ParseResult(3,
                        getContext().getString(R.string.error_wrong_input_parameters), null);
            } else {
                User user = User.getRegisteredUser(getContext());
                String code = (String) task.payloadA;
                DealFetcher.getInstance();
                Map<String, String> headers = new HashMap<String, String>();

                // Without a registered user the request goes out with no headers.
                if (user != null)
                    headers.put("X-CUSTOMER-TOKEN", User.getCustomerToken(user));

                ApiRequest request = new ApiRequest("https://api.booking-service.example/v2/redeems.json", headers);
                request.addParameter("code", code);

                String response = request.postForm(null);

                // An empty body is treated like no body, so both give the code 4 HTTP error
                // instead of reaching JSON parsing.
                if (response != null && response.length() <= 0)
                    response = null;

                task.error = (response != null) ? parseRedeemResponse(response) :
                        new ParseResult(4, getContext().getString(R.string.error_http), null);
            }
        }

        return task.error != null ? task.error : super.parse(task);
    }

    @Override
    protected final ParseResult parseList(List<String> list, int... args) {
        return null;
    }

}
