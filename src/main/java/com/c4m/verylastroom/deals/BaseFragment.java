package com.c4m.verylastroom.deals;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Base of every screen: keeps the list position to restore and receives new arguments (a deep
 * link "uri") while it is showing.
 */
public class BaseFragment extends Fragment {

    /** First visible list row, restored when the list comes back. */
    public int scrollPosition = 0;

    /**
     * Shows the screen again for these arguments.
     */
    public void reload(Bundle args) {
    }

    /**
     * Arguments that reach the screen while it is showing; by default the screen reloads with them.
     */
    public void onNewArguments(Bundle args) {
        // Screens that only override reload still get the new arguments this way.
        reload(args);
    }
}
