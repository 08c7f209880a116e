/*
 * Receives the result Bundle that RESTIntentService sends and turns it into a RestCallback call on
 * the Handler given to the constructor. onReceiveResult chooses failure when the bundle holds a
 * RESTException under EXTRA_CAUSE and success otherwise, without consulting the result code.
 */
package io.boxcar.push.rest;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

class RestCallbackReceiver extends ResultReceiver {
   final BXCRESTServiceProxy proxy;
   final RestCallback callback;

   RestCallbackReceiver(BXCRESTServiceProxy proxy, Handler handler, RestCallback callback) {
      super(handler);
      this.proxy = proxy;
      this.callback = callback;
   }

   @Override
   protected void onReceiveResult(int resultCode, Bundle resultData) {
      resultData.getParcelable("restResponse");
      RESTException exception = (RESTException)resultData.getSerializable(RESTIntentService.EXTRA_CAUSE);
      if(exception != null) {
         this.callback.onFailure(exception);
      } else {
         this.callback.onSuccess();
      }

   }
}
