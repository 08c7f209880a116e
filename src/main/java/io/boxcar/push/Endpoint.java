/*
 * Holds the backend connection settings and credentials for one push endpoint;
 * BoxcarPush.initialize checks it against a known host table before building its REST service and
 * registration machine. All nine fields feed equals, hashCode and computeSignature alike, so two
 * endpoints are equal only when every setting matches.
 */
package io.boxcar.push;

import io.boxcar.push.model.Environment;
import io.boxcar.push.notification.NotificationHandler;
import io.boxcar.push.rest.RequestSigner;

import java.security.NoSuchAlgorithmException;

public final class Endpoint {
	/** Result codes RESTIntentService sends back: 1 success, 0 failure. */
	public static final int RESPONSE_OK = 1;
	public static final int RESPONSE_ERROR = 0;
	Environment environment;
	boolean enabled;
    String appKey;
    String scheme;
    String host;
    int port;
    String url;
    String senderId;
    String appSecret;
    NotificationHandler notifier;
    
    public Endpoint(String scheme, String host, int port, String appKey, String appSecret, NotificationHandler notifier, String senderId) {
    	// Every endpoint starts in the production environment and enabled; the constructor takes
    	// no argument for either.
    	environment = Environment.production;
    	enabled = true;
    	// The scheme is matched case-insensitively and stored lower-case, so "HTTPS" becomes
    	// "https"; any other scheme throws.
    	if (scheme.toLowerCase().equals("https") || scheme.toLowerCase().equals("http")) this.scheme = scheme.toLowerCase();
	    else throw new RuntimeException("Unsupported scheme. Only http | https allowed.");
    	this.host = host;
    	this.port = port;
    	this.appKey = appKey;
    	this.appSecret = appSecret;
		this.notifier = notifier;
		this.senderId = senderId;
		StringBuffer buffer = new StringBuffer();
		buffer.append(this.scheme).append("://").append(this.host);
		this.url =  buffer.toString();
	}

	public final String getSenderId() {
		return senderId;
	}

	public final String getScheme() {
		return scheme;
	}

	public final String getHost() {
		return host;
	}

	public final int getPort() {
		return port;
	}

	/**
	 * Concatenates all fields in a fixed order and digests the string with RequestSigner; returns
	 * null if the digest algorithm is unavailable.
	 */
	public final String computeSignature() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(this.environment.toString())
			.append(this.enabled)
			.append(this.appKey)
			.append(this.scheme)
			.append(this.host)
			.append(this.port)
			.append(this.url)
			.append(this.senderId)
			.append(this.appSecret);
		try {
			return RequestSigner.digest(buffer.toString());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	public final boolean equals(Object o) {
		boolean result = false;
		if (o != null && o instanceof Endpoint) {
			Endpoint config = (Endpoint)o;
			result = (config.environment.equals(this.environment) 
					&& (config.enabled == this.enabled) 
					&& config.appKey.equals(this.appKey) 
					&& config.scheme.equals(this.scheme) 
					&& config.host.equals(this.host) 
					&& (config.port == this.port) 
					&& config.url.equals(this.url) 
					&& config.senderId.equals(this.senderId) 
					&& config.appSecret.equals(this.appSecret));
		}
		return result;
	}

	@Override
	public final int hashCode() {
		return java.util.Arrays.hashCode(new Object[] {environment, enabled, appKey, scheme, host, port, url, senderId, appSecret});
	}
	
	public final Environment getEnvironment() {
		return environment;
	}
	
	public final boolean isEnabled() {
		return enabled;
	}

	/**
	 * The url takes part in equals, hashCode and computeSignature, so changing it changes all
	 * three results.
	 */
	public final void setUrl(String url) {
		this.url = url;
	}
}
