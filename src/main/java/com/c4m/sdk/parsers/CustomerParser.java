/*
 * Handles the login, fetch and create customer requests: each checks that payloadA holds a User,
 * calls the matching CustomerApi method and turns its CustomerDataModel into a ParseResult stored
 * in task.error. On success the returned customer is saved as the registered user and keeps any
 * Facebook access token the input user carried. One shared instance serves all callers through
 * getInstance, and other request types fall through to the base result.
 */
package com.c4m.sdk.parsers;

import android.content.Context;

import com.c4m.sdk.parsers.datamodels.CustomerDataModel;
import com.c4m.sdk.parsers.datamodels.User;
import com.c4m.sdk.webservices.RequestType;
import com.c4m.sdk.webservices.WebTask;
import com.c4m.verylastroom.MyApplication;
import com.c4m.verylastroom.R;
import com.c4m.verylastroom.customer.CustomerApi;
import com.facebook.Session;

import java.util.List;

public final class CustomerParser extends DataParser<CustomerDataModel> {

    private static CustomerParser instance;

    private CustomerParser(Context context) {
        super(context);
    }

    /**
     * A non-null model yields code 0 with model.Customer as data, even when that field is null. A
     * null model, or an exception while building the result, yields code 2 with no data. Code 0
     * with null data is not a User, so parse keeps that result without registering anyone.
     */
    private static ParseResult toResult(CustomerDataModel dataModel) {
        if (dataModel != null) {
            try {
                return new ParseResult(0, "", dataModel.Customer);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return new ParseResult(2, "", null);
    }

    /**
     * Creates the instance once and rebinds it on every call through setContext, which also clears
     * pending operations. The latest caller's context therefore replaces earlier ones for every
     * holder of the instance.
     */
    static CustomerParser getInstance(Context context) {
        if (instance == null)
            instance = new CustomerParser(context);

        instance.setContext(context);

        return instance;
    }

    /**
     * The outcome, success included, goes into task.error and is returned. A missing or non-User
     * payloadA gives code 3 with the wrong-input message, and no API call is made.
     */
    @Override
    public final ParseResult parse(WebTask task) {
        if (RequestType.LOGIN == task.type) {
            if (task.payloadA == null || !(task.payloadA instanceof User)) {
                task.error = new ParseResult(3,
                        getContext().getString(R.string.error_wrong_input_parameters), null);
            } else {
                User user = (User) task.payloadA;

                // A Facebook-linked user gets the open session's token before login. A closed or
                // missing session leaves the user's own token as it was.
                if (user != null && user.facebook_id != null) {
                    Session session = Session.getActiveSession();

                    if (session != null && session.isOpened())
                        user.facebook_access_token = session.getAccessToken();
                }

                ParseResult result = CustomerApi.getInstance().login(user);

                // Null data means no model came back, so the API's own result is passed on
                // unchanged. Non-null data is cast to CustomerDataModel and would throw
                // ClassCastException for any other type.
                if (result.data != null) {
                    task.error = toResult((CustomerDataModel) result.data);

                    if (task.error != null && task.error.data instanceof User) {
                        User customer = (User) task.error.data;

                        // Copies the input user's token onto the returned customer, so the
                        // registered user saved below keeps it. A returned customer without
                        // facebook_id gets no token.
                        if (user != null && customer.facebook_id != null && user.facebook_access_token != null)
                            customer.facebook_access_token = user.facebook_access_token;

                        task.error = new ParseResult(0, "", customer);
                        User.setRegisteredUser(MyApplication.getInstance(), customer);
                    }
                } else {
                    task.error = result;
                }
            }
        } else if (RequestType.FETCH_CUSTOMER == task.type) {
            if (task.payloadA == null || !(task.payloadA instanceof User)) {
                task.error = new ParseResult(3,
                        getContext().getString(R.string.error_wrong_input_parameters), null);
            } else {
                User user = (User) task.payloadA;
                // Fetch does no session lookup, so the token copied onto the result below is only
                // the one the caller put on the user.
                ParseResult result = CustomerApi.getInstance().fetchCustomer(user);

                if (result.data != null) {
                    task.error = toResult((CustomerDataModel) result.data);

                    if (task.error != null && task.error.data instanceof User) {
                        User customer = (User) task.error.data;

                        if (customer.facebook_id != null && user.facebook_access_token != null)
                            customer.facebook_access_token = user.facebook_access_token;

                        task.error = new ParseResult(0, "", customer);
                        User.setRegisteredUser(MyApplication.getInstance(), customer);
                    }
                } else {
                    task.error = result;
                }
            }
        } else if (RequestType.CREATE_CUSTOMER == task.type) {
            if (task.payloadA == null || !(task.payloadA instanceof User)) {
                task.error = new ParseResult(3,
                        getContext().getString(R.string.error_wrong_input_parameters), null);
            } else {
                User user = (User) task.payloadA;
                String redeemCode = null;

                // The optional invite code arrives through payloadB. A value that is not a String
                // is ignored and null is passed on.
                if (task.payloadB != null && task.payloadB instanceof String)
                    redeemCode = (String) task.payloadB;

                ParseResult result = CustomerApi.getInstance().createCustomer(user, redeemCode);

                if (result.data != null) {
                    task.error = toResult((CustomerDataModel) result.data);

                    if (task.error != null && task.error.data instanceof User) {
                        User customer = (User) task.error.data;

                        if (user != null && customer.facebook_id != null && user.facebook_access_token != null)
                            customer.facebook_access_token = user.facebook_access_token;

                        task.error = new ParseResult(0, "", customer);
                        User.setRegisteredUser(MyApplication.getInstance(), customer);
                    }
                } else {
                    task.error = result;
                }
            }
        }

        // task.error is never reset here, so for a type this parser does not handle, any value
        // already set is returned. Only a null task.error lets the base class return its code 1
        // not-processed result.
        return task.error != null ? task.error : super.parse(task);
    }

    @Override
    protected final ParseResult parseList(List<CustomerDataModel> list, int... args) {
        return null;
    }

}
