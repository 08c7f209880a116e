/*
 * Callback interface that receives an int result code and the WebTask it concerns.
 */
package com.c4m.sdk.callbacks;

import com.c4m.sdk.webservices.WebTask;

public interface ResultCallback {
	
	public void onResult(int resultCode, WebTask resultData);
}
