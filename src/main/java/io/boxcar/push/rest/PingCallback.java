/*
 * Adapts a RestCallback from BXCRESTServiceProxy to a ServiceCallback: success goes to the proxy's
 * dispatchSuccess, and failure, with its RESTException, goes to dispatchError.
 */
package io.boxcar.push.rest;

final class PingCallback implements RestCallback {
    final BXCRESTServiceProxy proxy;
    final ServiceCallback listener;

    PingCallback(BXCRESTServiceProxy proxy, ServiceCallback listener) {
        this.proxy = proxy;
        this.listener = listener;
    }

    @Override
    public final void onSuccess() {
        proxy.dispatchSuccess(listener);
    }

    @Override
    public final void onFailure(RESTException exc) {
        proxy.dispatchError(exc, listener);
    }
}
