package com.c4m.verylastroom.activities;

/**
 * Moves the home activity between its sections.
 */
public final class NavigationController {
    final HomeActivity activity;

    NavigationController(HomeActivity activity) {
        this.activity = activity;
    }

    /**
     * Drops every screen above the sections and shows the best deals.
     */
    public final void resetToHome() {
        // selectItem clears the back stack, so any open detail screen is dropped too.
        activity.selectItem(0);
    }
}
