/*
 * Opens the terms and conditions page of a BookingFragment from a local pages content provider:
 * the row with slug terms-conditions is read and, when its content type is text/html, its content
 * and title go into the arguments of an HtmlContentFragment that the hosting BaseActivity shows.
 */
package com.c4m.verylastroom.deals;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import com.c4m.verylastroom.activities.BaseActivity;
import com.c4m.verylastroom.database.data.provider.PageColumns;
import com.c4m.verylastroom.database.data.provider.PagesTable;

final class TermsClickListener implements View.OnClickListener {
        final BookingFragment owner;

        TermsClickListener(BookingFragment input) {
            this.owner = input;
        }

        public final void onClick(View view) {
            // A detached fragment has no context to query with, so the click does nothing then.
            if (this.owner.getActivity() != null) {
                Cursor cursor = this.owner.getActivity().getApplicationContext().getContentResolver().query(PagesTable.PAGES_URI,
                        PagesTable.PROJECTION, PageColumns.SLUG.getColumnName() + "='terms-conditions'", null, null);
                // Only the first matching row is used; a missing row, a null cursor or another
                // content type opens nothing.
                if (cursor != null && cursor.moveToFirst() &&
                        "text/html".equals(cursor.getString(cursor.getColumnIndex(PageColumns.CONTENT_TYPE.getColumnName())))) {
                    Bundle bundle = new Bundle();
                    HtmlContentFragment termsFragment = new HtmlContentFragment();
                    bundle.putString("ARG_CONTENT",
                            cursor.getString(cursor.getColumnIndex(PageColumns.CONTENT.getColumnName())));
                    bundle.putString("ARG_TITLE",
                            cursor.getString(cursor.getColumnIndex(PageColumns.TITLE.getColumnName())));
                    termsFragment.setArguments(bundle);
                    ((BaseActivity)this.owner.getActivity()).showFragment(termsFragment, true);
                }
                // Closed on every path that got a cursor, whether or not a page was shown.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }
