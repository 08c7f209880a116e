package com.c4m.sdk.webservices;

/**
 * Shared executor handle of the request tasks; one instance for the application.
 */
public final class RequestExecutor {

    private static RequestExecutor instance;

    private RequestExecutor() {
    }

    /**
     * synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized RequestExecutor getInstance() {
        if (instance == null) instance = new RequestExecutor();
        return instance;
    }
}
