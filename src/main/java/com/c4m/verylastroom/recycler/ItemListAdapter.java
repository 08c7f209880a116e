package com.c4m.verylastroom.recycler;

import android.support.v7.widget.bf;
import android.support.v7.widget.bz;

import java.util.ArrayList;
import java.util.Collection;

public abstract class ItemListAdapter<M, VH extends bz> extends bf<VH> {

	private ArrayList<M> items;

	public ItemListAdapter() {
		items = new ArrayList<>();

		a();
	}

	/**
	 * Null is ignored; any other collection is appended after the current items and d() is called
	 * once for the whole batch.
	 */
	public final void addItems(Collection<? extends M> items1) {
		if (items1 != null) {
			this.items.addAll(items1);

			d();
		}
	}

	// number of items held by the adapter
	@Override
	public final int b() {
		return this.items != null ? this.items.size() : 0;
	}

	// the position is used as the item id
	@Override
	public final long b(final int position) {
		return position;
	}

	public M getItem(final int position) {
		return this.items.get(position);
	}

	/**
	 * Only the list is emptied here; no change notification is sent.
	 */
	public final void clear() {
		this.items.clear();
	}
}
