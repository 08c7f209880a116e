package com.c4m.sdk.parsers;

/**
 * Outcome of a request: code 0 is success, any other code an error described by message. data
 * holds the result.
 */
public final class ParseResult<T> {

    /**
     * Public and mutable, so callers may change any field after construction.
     */
    public int code;
    public String message;
    public T data;

    public ParseResult(int code, String message, T data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }
}
