/*
 * Performs one signed HTTP request per Intent on the IntentService worker thread and reports the
 * outcome through a ResultReceiver. onHandleIntent reads the request parts from the Intent extras,
 * sendRequest signs the request and checks the status, and performRequest builds the URL and runs
 * it through UrlConnectionRestRequest. Success sends Endpoint.RESPONSE_OK with the response under
 * "restResponse"; any failure reaches the receiver as Endpoint.RESPONSE_ERROR with a RESTException
 * under EXTRA_CAUSE.
 */
package io.boxcar.push.rest;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import io.boxcar.push.Endpoint;
import io.boxcar.push.util.UrlConnectionRestRequest;
import io.boxcar.push.util.HttpMethod;
import io.boxcar.push.util.HttpRestRequest;
import io.boxcar.push.util.RestResponse;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONObject;

public class RESTIntentService extends IntentService {
   private static final String className = RESTIntentService.class.getName();
   /**
    * Bundle key for the RESTException, which RestCallbackReceiver reads back to tell failure from
    * success.
    */
   public static final String EXTRA_CAUSE = "restException";

   public RESTIntentService() {
      super(className);
   }

   private static RestResponse sendRequest(String scheme, String host, int port, String method, String path, String payload, String secret, String clientKey) throws RESTException {
      // The signature covers method, host, path and payload, and travels with the client key as
      // query parameters rather than headers.
      String signature = RequestSigner.sign(method, host, path, payload, secret);
      Map<String, String> headers = new HashMap<String, String>();
      headers.put("Content-Type", "application/json");
      Map<String, String> params = new HashMap<String, String>();
      params.put("clientkey", clientKey);
      params.put("signature", signature);

      try {
         new StringBuilder().append(method).append(": ").append(path).append(" - payload: ").append(payload);
         RestResponse response = performRequest(method, scheme, host, port, path, headers, params, payload);
         // Only 200 and 204 count as success; a 500 whose body is not JSON and whose status
         // message is null produces the message "HTTP ERROR: 500".
         if(response.getStatusCode() != 200 && response.getStatusCode() != 204) {
            String body = response.getBody();
            String error;
            try {
               JSONObject json = new JSONObject(body);
               error = json.getString("error");
            } catch (Exception parseError) {
               error = response.getStatusMessage();
               if(error == null) {
                  error = "HTTP ERROR: " + response.getStatusCode();
               }
            }

            throw new RESTException(error);
         }
         return response;
      } catch (RESTException e) {
         throw e;
      } catch (Exception e) {
         throw new RESTException(e);
      }
   }

   private static RestResponse performRequest(String method, String scheme, String host, int port, String path, Map<String, String> headers, Map<String, String> params, String body) {
      String url;
      if(port > 0) {
         url = String.format("%s://%s:%s%s", new Object[]{scheme, host, Integer.valueOf(port), path});
      } else {
         url = String.format("%s://%s%s", new Object[]{scheme, host, path});
      }

      HttpRestRequest request = new UrlConnectionRestRequest(url);
      Iterator<Entry<String, String>> headerIterator = headers.entrySet().iterator();

      while(headerIterator.hasNext()) {
         Entry<String, String> header = headerIterator.next();
         request.addHeader(header.getKey(), header.getValue());
      }

      Iterator<Entry<String, String>> paramIterator = params.entrySet().iterator();

      while(paramIterator.hasNext()) {
         Entry<String, String> param = paramIterator.next();
         request.addQueryParam(param.getKey(), param.getValue());
      }

      request.setBody(body);
      // POST is the default; the method is upper-cased and matched against PUT, DELETE and GET, so
      // any other name is sent as POST.
      HttpMethod httpMethod = HttpMethod.POST;
      if(method.toUpperCase().equals(HttpMethod.PUT.toString())) {
         httpMethod = HttpMethod.PUT;
      } else if(method.toUpperCase().equals(HttpMethod.DELETE.toString())) {
         httpMethod = HttpMethod.DELETE;
      } else if(method.toUpperCase().equals(HttpMethod.GET.toString())) {
         httpMethod = HttpMethod.GET;
      }

      request.execute(httpMethod);
      return request.getResponse();
   }

   @Override
   protected void onHandleIntent(Intent intent) {
      Bundle extras = intent.getExtras();
      String scheme = extras.getString("scheme");
      String host = extras.getString("host");
      // getInt returns 0 when "port" is absent, which leaves the port out of the URL.
      int port = extras.getInt("port");
      String method = extras.getString("method");
      String path = extras.getString("path");
      String payload = extras.getString("payload");
      String secret = extras.getString("secret");
      String clientKey = extras.getString("key");
      ResultReceiver receiver = extras.getParcelable("resultReceiver");
      Bundle result = new Bundle();

      byte resultCode;
      try {
         RestResponse response = sendRequest(scheme, host, port, method, path, payload, secret, clientKey);
         result.putParcelable("restResponse", response);
         resultCode = Endpoint.RESPONSE_OK;
      } catch (RESTException e) {
         result.putSerializable(EXTRA_CAUSE, e);
         resultCode = Endpoint.RESPONSE_ERROR;
      }

      // The receiver gets a result on both the success and the failure path.
      receiver.send(resultCode, result);
   }
}
