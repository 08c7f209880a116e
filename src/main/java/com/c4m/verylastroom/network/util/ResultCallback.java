package com.c4m.verylastroom.network.util;

import java.io.Serializable;

/**
 * Simple generic callback class.
 * Implement a callback by implementing {@code onResult(T)}.
 */
public interface ResultCallback<T> extends Serializable {

    /**
     * Called with the given result.
     */
    void onResult(T result);
}
