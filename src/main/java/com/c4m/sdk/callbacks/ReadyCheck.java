/*
 * Single-method interface that reports whether something is ready.
 */
package com.c4m.sdk.callbacks;

public interface ReadyCheck {
	boolean isReady();
}
