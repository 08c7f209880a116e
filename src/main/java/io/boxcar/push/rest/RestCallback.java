/*
 * Outcome of one proxy request: success, or failure with a RESTException.
 */
package io.boxcar.push.rest;

interface RestCallback {
    void onSuccess();

    void onFailure(RESTException exc);
}
