/*
 * Hosts a deal's detail pages in a MapViewPager. It reads the deal id, city id, night count and
 * list position from its arguments and copies them into a DealPagerAdapter built on the child
 * fragment manager. It also listens for page changes through DealPageChangeListener. While its
 * view exists it is registered as the activity's filter and the filter menu is shown;
 * onDestroyView hides the menu, removes the filter and clears the action bar subtitle.
 */
package com.c4m.verylastroom.deals;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.c4m.sdk.callbacks.IntFilter;
import com.c4m.sdk.widgets.MapViewPager;
import com.c4m.verylastroom.R;
import com.c4m.verylastroom.activities.BaseActivity;
import com.c4m.verylastroom.adapters.DealPagerAdapter;

public class DealDetailsHostFragment extends BaseFragment implements IntFilter {

    /**
     * Package-visible so DealPageChangeListener can fetch the map page from it.
     */
    DealPagerAdapter pagerAdapter;
    MapViewPager pager;

    private int cityId;
    private int nights = 1;
    private int dealId;
    private int dealPosition;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_deals_details_host, container, false);

        if (getActivity() != null) {
            ((BaseActivity) getActivity()).setFilter(this);
            ((BaseActivity) getActivity()).showFilterMenu(true, false);

            Bundle arguments = getArguments();

            if (arguments != null) {
                // Missing keys fall back to 0 for both ids, 1 for the night count and -1 for the
                // position.
                dealId = arguments.getInt("ARG_DEAL_ID", 0);
                cityId = arguments.getInt("ARG_CITY_ID", 0);
                nights = arguments.getInt("ARG_NB_NIGHTS", 1);
                dealPosition = arguments.getInt("ARG_DEAL_POSITION", -1);
            }


            // The child fragment manager nests the pager's pages in this fragment, so they are
            // destroyed with it.
            FragmentManager childFragmentManager = getChildFragmentManager();
            pagerAdapter = new DealPagerAdapter(childFragmentManager);
            pagerAdapter.cityId = cityId;
            pagerAdapter.dealId = dealId;
            pagerAdapter.nightsCount = nights;
            pagerAdapter.dealPosition = dealPosition;

            pager = (MapViewPager) view.findViewById(R.id.pager);
            // Keeps one page on each side of the current one alive.
            pager.setOffscreenPageLimit(1);
            pager.setAdapter(pagerAdapter);

            pager.setOnPageChangeListener(new DealPageChangeListener(this));
        }


        return view;
    }

    @Override
    public void onDestroyView() {
        // Skipped without an activity, as in onCreateView, which registers the filter only when an
        // activity is present.
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).showFilterMenu(false, false);
            ((BaseActivity) getActivity()).removeFilter(this);
            ((ActionBarActivity) getActivity()).getSupportActionBar().setSubtitle(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            ((ActionBarActivity) getActivity()).getSupportActionBar().setIcon(android.R.color.transparent);
        }
        super.onResume();
    }

    @Override
    public final boolean accepts(int itemId) {
        if (itemId == R.id.action_search) {
            getActivity();
        }
        // Returns false whatever the item id.
        return false;
    }

}
