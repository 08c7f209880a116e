package com.c4m.verylastroom.activities;

import android.support.v4.view.cz;

/**
 * All page-change callbacks are intentionally empty.
 */
final class TutorialPageListener implements cz {
    final TutorialActivity activity;

    TutorialPageListener(TutorialActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(int i) {
    }

    @Override
    public final void a(int i, float f, int i2) {
    }

    @Override
    public final void b(int i) {
    }
}
