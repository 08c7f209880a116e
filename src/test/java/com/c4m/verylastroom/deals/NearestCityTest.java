/*
 * Checks that two comparators put cities in the same order: more deals first, then, among cities
 * with the same deal count, the one whose latitude lies closer to the searched place. One
 * comparator reads the place from the SearchFragment's selectedPlace field. The other is given the
 * place directly, with null as its first argument.
 */
package com.c4m.verylastroom.deals;

import static org.junit.Assert.assertEquals;

import com.c4m.sdk.parsers.datamodels.City;
import com.c4m.sdk.parsers.datamodels.GooglePlaceDetails;
import com.c4m.sdk.parsers.datamodels.GooglePlaceGeometry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The city a search opens: the one with the most deals, then the nearest to the searched place.
 */
@RunWith(RobolectricTestRunner.class)
public class NearestCityTest {

    /**
     * Every city gets the same longitude, so only the deal count and latitude separate the cases.
     */
    static City city(int deals, double latitude) {
        City city = new City();
        city.deal_nb = deals;
        city.latitude = latitude;
        city.longitude = 4.83;
        return city;
    }

    @Test
    public void moreDealsFirstThenTheNearer() {
        GooglePlaceDetails place = new GooglePlaceDetails();
        place.geometry = new GooglePlaceGeometry(45.76, 4.83);
        // far and near both have 3 deals, so latitude decides. 45.761 is 0.001 from the place's
        // 45.76 and 45.79 is 0.03 away, so near sorts before far. fewerDeals sits on the place
        // itself but has only 1 deal, so it comes last.
        City fewerDeals = city(1, 45.76), far = city(3, 45.79), near = city(3, 45.761);
        List<City> expected = Arrays.asList(near, far, fewerDeals);

        SearchFragment search = new SearchFragment();
        search.selectedPlace = place;
        List<City> cities = new ArrayList<>(Arrays.asList(fewerDeals, far, near));
        cities.sort(new SelectedPlaceComparator(search));
        assertEquals(expected, cities);

        // A different starting order means the second comparator must produce the expected order
        // on its own.
        cities = new ArrayList<>(Arrays.asList(far, fewerDeals, near));
        cities.sort(new CityDistanceComparator(null, place));
        assertEquals(expected, cities);
    }
}
