/*
 * Holds a result code and a message as a mutable pair.
 */
package com.c4m.sdk.parsers;

public final class ParseStatus {

	public int code;
	public String message;
	
	public ParseStatus(final int code, final String message){
		this.code = code;
		this.message = message;
	}
}
