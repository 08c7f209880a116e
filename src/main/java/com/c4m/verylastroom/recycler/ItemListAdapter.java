package com.c4m.verylastroom.recycler;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;

public abstract class ItemListAdapter<M, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

	private ArrayList<M> items;

	public ItemListAdapter() {
		items = new ArrayList<>();

		setHasStableIds(true);
	}

	/**
	 * Null is ignored; any other collection is appended after the current items and notifyDataSetChanged() is called
	 * once for the whole batch.
	 */
	public final void addItems(Collection<? extends M> newItems) {
		if (newItems != null) {
			this.items.addAll(newItems);

			notifyDataSetChanged();
		}
	}

	// number of items held by the adapter
	@Override
	public final int getItemCount() {
		return this.items != null ? this.items.size() : 0;
	}

	// the position is used as the item id
	@Override
	public final long getItemId(final int position) {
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
