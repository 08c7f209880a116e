package io.boxcar.push.storage.sqlite;

import io.boxcar.push.storage.Transaction;

/*package*/ final class SqliteTransaction extends Transaction {
	final SqliteStorage owner;

	private boolean initial;
	private boolean active;

	/**
	 * A transaction starts active only when it is the initial one.
	 */
	public SqliteTransaction(SqliteStorage owner, boolean initial) {
		this.owner = owner;
		this.initial = initial;
		this.active = initial;
	}

	@Override
	public final void finish() {
		this.active = true;
	}

	public final boolean isActive() {
		return this.active;
	}

	public final boolean isInitial() {
		return this.initial;
	}
}
