/*
 * Callback interface with a single onComplete notification that takes no arguments.
 */
package com.c4m.sdk.callbacks;

public interface CompletionCallback {
	
	public void onComplete();
}
