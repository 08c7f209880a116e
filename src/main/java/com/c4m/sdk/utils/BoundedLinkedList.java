package com.c4m.sdk.utils;

import java.util.LinkedList;

/**
 * A list that keeps at most a given number of items: adding past the bound drops the oldest.
 */
public class BoundedLinkedList<T> extends LinkedList<T> {

    private final int bound;

    public BoundedLinkedList() {
        // Five items by default.
        this(5);
    }

    public BoundedLinkedList(int bound) {
        this.bound = bound;
    }

    @Override
    public boolean add(T item) {
        super.add(item);
        while (size() > bound) removeFirst();
        return true;
    }
}
