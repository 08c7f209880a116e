/*
 * Turns a raw JSON response string into a ParseResult for the API subclasses. The result holds
 * either an error code and message or a model object built with the shared Gson instance.
 * parseResponse treats a missing body as an HTTP error, then asks parseError whether the body
 * describes a failure, and deserializes the model only when it does not.
 */
package com.c4m.verylastroom.api;

import android.util.Log;

import com.c4m.sdk.parsers.ParseResult;
import com.c4m.sdk.parsers.ParseStatus;
import com.c4m.sdk.utils.MiscUtils;
import com.c4m.verylastroom.MyApplication;
import com.c4m.verylastroom.R;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseApi {

	/**
	 * Gson instance from MiscUtils that subclasses share for model deserialization.
	 */
	protected Gson gson = MiscUtils.createGson();

	// Returns the error status described by a response, or null if it holds no error.
	public static ParseStatus parseError(String response) {
		ParseStatus status = null;
		try {
			if (response != null) {
				JSONObject jsonObject = new JSONObject(response);

				// Three error shapes are checked in this order and the first match wins; for
				// example {"status":"error","status_code":401,"message":"x"} yields code 401 with
				// message x.
				if (jsonObject.has("status")
						&& ("REQUEST_DENIED".equals(jsonObject.getString("status")) || "INVALID_REQUEST".equals(jsonObject
								.getString("status")))) {
					status = new ParseStatus(5, jsonObject.optString("error_message"));
				}
				else if (jsonObject.has("status") && "error".equals(jsonObject.getString("status"))) {
					status = new ParseStatus(jsonObject.optInt("status_code"), jsonObject.optString("message"));
				}
				else if (jsonObject.has("error")) {
					JSONObject error = jsonObject.getJSONObject("error");
					status = new ParseStatus(error.optInt("code"), error.optString("description"));
				}
			}
		}
		catch (JSONException | NullPointerException e) {
			e.printStackTrace();
			// Text that is not a JSON object becomes code 2 instead of null, so parseResponse
			// reports a failure rather than deserializing it.
			status = new ParseStatus(2, "Error while parsing error response");
		}
		return status;
	}

	protected final ParseResult parseResponse(String result, Class modelClass) {
		ParseResult parseResult;
		// No body at all means the server could not be reached: an HTTP error, not an empty success.
		if (result == null || result.length() == 0) {
			return new ParseResult(4, MyApplication.getInstance().getString(R.string.error_http), null);
		}
		ParseStatus status = parseError(result);
		if (status != null) {
			Log.d("DEBUG", "ERROR CODE: " + status.code);
		}
		// A detected error carries no data object; otherwise code 0 marks success and the body is
		// parsed into modelClass.
		parseResult = status != null ? new ParseResult(status.code, status.message, null) : new ParseResult(0, null,
				gson.fromJson(result, modelClass));
		return parseResult;
	}
}
