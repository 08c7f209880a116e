/*
 * Predicate interface that tells whether a given int value is accepted.
 */
package com.c4m.sdk.callbacks;

public interface IntFilter {
	boolean accepts(int intVal);
}
