package com.c4m.verylastroom.network.util;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * A {@link CursorWrapper} with an embedded value.
 */
public final class TypedCursor<T> extends CursorWrapper {


    // Attributes

    private final T value;


    // Constructors

    public TypedCursor(Cursor cursor, T value) {

        // Every Cursor call is delegated to the wrapped cursor, and the extra value travels along
        // with it.
        super(cursor);
        this.value = value;
    }


    // Public

    public final T getValue() {

        // Returns the value given at construction, which may be null.
        return value;
    }
}
