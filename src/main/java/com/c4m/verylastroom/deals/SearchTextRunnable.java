/*
 * Delayed search posted by afterTextChanged; it searches cities for the bar's text at run time,
 * only while the fragment is still added.
 */
package com.c4m.verylastroom.deals;

import android.text.Editable;

final class SearchTextRunnable implements Runnable {
    final SearchFragment fragment;
    final Editable text;

    SearchTextRunnable(SearchFragment fragment, Editable text) {
        this.fragment = fragment;
        this.text = text;
    }

    @Override
    public final void run() {
        if (fragment.isAdded()) {
            fragment.searchCities(text.toString());
        }
    }
}
