/*
 * Handle returned by beginTransaction and given back to endTransaction.
 */
package io.boxcar.push.storage;

public abstract class Transaction {
    public abstract void finish();
}
