package io.boxcar.push;

/**
 * Enum of the support state depending on the current compatibility level
 *
 */
public enum SupportStatus {
	/**
	 * Returned from the provider through BoxcarPush.getSupportStatus.
	 */
	supported,
	missingNativePushAccount,
	missingNativePushDependencies,
	missingNativePushManifest
}
