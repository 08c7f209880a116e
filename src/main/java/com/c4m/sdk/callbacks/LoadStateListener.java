/*
 * Listener interface with separate notifications for the loading, loaded and failed states.
 */
package com.c4m.sdk.callbacks;

public interface LoadStateListener {
	
	void onLoading();
	void onLoaded();
	void onFailed();
}
