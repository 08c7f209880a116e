package io.boxcar.push.model;

/**
 * Environment constants for the two possible modes the service can be registered under.
 */
public enum Environment {
    /**
     * Server mode constant for a production environment
     */
    production,

    /**
     * Server mode constant for a development environment
     */
    development
}
