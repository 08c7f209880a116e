/*
 * Tracks a transaction's owning SqliteStorage, whether it is read-only, and whether it succeeded.
 * A write transaction reports success only after finish is called, while on a read-only one finish
 * changes nothing.
 */
package io.boxcar.push.storage.sqlite;

import io.boxcar.push.storage.Transaction;

/*package*/ final class SqliteTransaction extends Transaction {
	final SqliteStorage owner;

	private boolean readOnly;
	private boolean successful;

	/**
	 * A transaction starts successful only when it is a read-only one.
	 */
	public SqliteTransaction(SqliteStorage owner, boolean readOnly) {
		this.owner = owner;
		this.readOnly = readOnly;
		this.successful = readOnly;
	}

	@Override
	public final void finish() {
		this.successful = true;
	}

	public final boolean isSuccessful() {
		return this.successful;
	}

	public final boolean isReadOnly() {
		return this.readOnly;
	}
}
