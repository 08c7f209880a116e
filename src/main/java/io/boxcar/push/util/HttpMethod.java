package io.boxcar.push.util;

/**
 * HTTP request method.
 *
 */
public enum HttpMethod {
    /**
     * GET method.
     */
    GET,
    /**
     * POST method.
     */
    POST,
    /**
     * PUT method.
     */
    PUT,
    /**
     * DELETE method.
     */
    DELETE
}
