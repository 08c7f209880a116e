/*
 * Unchecked error thrown by a state given an event it does not accept, for example RegisteredState
 * on server registration results.
 */
package io.boxcar.push.state;

public final class StateTransitionException extends RuntimeException {

    public StateTransitionException() {
        super();
    }

}
