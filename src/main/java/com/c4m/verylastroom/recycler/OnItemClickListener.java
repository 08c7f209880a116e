/*
 * Receives the adapter position of a tapped RecyclerView item.
 */
package com.c4m.verylastroom.recycler;

public interface OnItemClickListener
{
    void onItemClick(int index);
}
