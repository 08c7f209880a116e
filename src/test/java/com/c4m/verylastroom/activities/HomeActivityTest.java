/*
 * Drives the launcher activity against the replacement server and checks which fragment ends up in
 * the content frame after each user action. The launch helper writes the first-run preference
 * before building the activity, and that flag decides whether home or the tutorial opens. Each
 * check idles the main looper first, so pending fragment transactions have been committed before
 * the frame is read. The helpers from ServerTestBase reset the task queue and supply the server,
 * which serves the best deals read by the first test.
 */
package com.c4m.verylastroom.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.c4m.sdk.utils.AppFlags;
import com.c4m.sdk.webservices.ServerTestBase;
import com.c4m.verylastroom.R;
import com.c4m.verylastroom.deals.BaseFragment;
import com.c4m.verylastroom.deals.BestDealsFragment;
import com.c4m.verylastroom.deals.CreditsFragment;
import com.c4m.verylastroom.deals.DealDetailsHostFragment;
import com.c4m.verylastroom.deals.ReservationFragment;
import com.c4m.verylastroom.deals.SearchFragment;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.FileReader;

import server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Extends ServerTestBase so that the server is running and the task queue is fresh before each
 * test.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends ServerTestBase {

    /** The manifest's launcher, as the host starts it. */
    private static ActivityController<? extends Activity> launch(boolean firstRun) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // commit() writes the flag synchronously, so the activity built below already sees it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(AppFlags.PREF_FIRST_RUN, firstRun).commit();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its first screen is
        // requested before this returns.
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static HomeActivity home() throws Exception {
        return (HomeActivity) launch(false).get();
    }

    private static Fragment screen(HomeActivity home) {
        // Idling first commits pending fragment transactions; without it, the frame could still
        // hold the previous fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void launcherListsTheServersBestDeals() throws Exception {
        HomeActivity home = home();
        assertTrue(screen(home) instanceof BestDealsFragment);

        // Reads the same seed file the server serves from, so the expected count follows the seed.
        JsonObject seed = JsonParser.parseReader(new FileReader(ReplacementServer.DEFAULT_SEED)).getAsJsonObject();
        int bestDeals = seed.get("best_deals_count").getAsInt();
        ListView list = (ListView) home.findViewById(R.id.list_deals);
        // the list holds a header and a footer besides the deals
        idleUntil(() -> list.getCount() == bestDeals + 2);
        // For example, a seed of 6 best deals gives a list count of 8.
        assertEquals(bestDeals + 2, list.getCount());
        // Position 0 is the header, so position 1 is the first deal.
        View row = list.getAdapter().getView(1, null, list);
        assertFalse(((TextView) row.findViewById(R.id.adapter_title)).getText().toString().isEmpty());

        // a running deal opens its details
        list.performItemClick(row, 1, list.getItemIdAtPosition(1));
        assertTrue(screen(home) instanceof DealDetailsHostFragment);
    }

    @Test
    public void firstRunOpensTheTutorial() throws Exception {
        Activity home = launch(true).get();
        // On first run the launcher finishes itself and hands over to the tutorial.
        assertTrue(home.isFinishing());
        assertEquals(TutorialActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void drawerItemOpensItsScreenAlone() throws Exception {
        HomeActivity home = home();
        // Another screen is shown first, so the checks below require the drawer's choice to leave
        // no back-stack entry behind it.
        home.showFragment(new BaseFragment(), true);
        ListView drawer = (ListView) home.findViewById(R.id.drawer_list);
        // Drawer position 3 is expected to open the credits; no row view is passed, so the
        // position and id carry the choice.
        drawer.performItemClick(null, 3, 3);
        assertTrue(screen(home) instanceof CreditsFragment);
        assertEquals(0, home.getSupportFragmentManager().getBackStackEntryCount());
        // The credits fragment is looked up by its canonical class name, which is the tag it is
        // expected to carry.
        assertTrue(home.getSupportFragmentManager().findFragmentByTag(CreditsFragment.class.getCanonicalName()) != null);
    }

    @Test
    public void tabsOpenSearchAndBookings() throws Exception {
        HomeActivity home = home();
        home.selectTab(0);
        assertTrue(screen(home) instanceof SearchFragment);
        home.selectTab(1);
        assertTrue(screen(home) instanceof ReservationFragment);
    }

    @Test
    public void menuActionsGoToTheScreensFilters() throws Exception {
        HomeActivity home = home();
        // A one-element array lets the lambda record the id, since a captured local must be
        // effectively final.
        final int[] seen = {0};
        com.c4m.sdk.callbacks.IntFilter filter = id -> {
            seen[0] = id;
            return true;
        };
        home.setFilter(filter);
        assertTrue(shadowOf(home).clickMenuItem(R.id.action_search));
        assertEquals(R.id.action_search, seen[0]);

        home.removeFilter(filter);
        seen[0] = 0;
        shadowOf(home).clickMenuItem(R.id.action_search);
        // Once the filter is removed, the same menu click must no longer reach it, so the recorded
        // id stays 0.
        assertEquals(0, seen[0]);
    }

    /**
     * Records the bundle handed to reload, so the test can see what the activity forwarded to the
     * screen in front.
     */
    public static class LinkedScreen extends BaseFragment {
        Bundle args;

        @Override
        public void reload(Bundle args) {
            this.args = args;
        }
    }

    @Test
    public void deepLinkReachesTheScreenShowing() throws Exception {
        ActivityController<? extends Activity> controller = launch(false);
        HomeActivity home = (HomeActivity) controller.get();
        LinkedScreen linked = new LinkedScreen();
        home.showFragment(linked, true);
        shadowOf(Looper.getMainLooper()).idle();

        // newIntent delivers the link to the running activity, as a second launch would. The
        // screen showing is expected to get the full URI string under the key "uri".
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("vlr://deals?city_id=1&nb_night=2")));
        assertEquals("vlr://deals?city_id=1&nb_night=2", linked.args.getString("uri"));
    }
}
