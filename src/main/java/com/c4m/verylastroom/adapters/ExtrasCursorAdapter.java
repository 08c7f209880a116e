/*
 * Binds page rows from a cursor to their titles, hiding the title of the sign-out page when the
 * user is signed out.
 */
package com.c4m.verylastroom.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.c4m.verylastroom.R;
import com.c4m.verylastroom.database.data.provider.PageColumns;

/**
 * Rows of the account screen's extras list: one per page, showing its title. A signed-out user
 * gets no sign-out row.
 */
public final class ExtrasCursorAdapter extends CursorAdapter {

    /**
     * Compared with each row's content column to recognise the sign-out page.
     */
    private static final String LOGOUT = "vlr://customer/logout";

    private final boolean loggedOut;

    public ExtrasCursorAdapter(Context context, boolean loggedOut) {
        // Flags 0 means no automatic requery; the cursor starts null and is supplied later.
        super(context, null, 0);
        this.loggedOut = loggedOut;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.adapter_extras, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView title = (TextView) view.findViewById(android.R.id.text1);
        title.setText(cursor.getString(cursor.getColumnIndex(PageColumns.TITLE.getColumnName())));
        boolean hidden = loggedOut && LOGOUT.equals(cursor.getString(cursor.getColumnIndex(PageColumns.CONTENT.getColumnName())));
        // Only the title view is hidden; the row itself stays in the list.
        title.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }
}
