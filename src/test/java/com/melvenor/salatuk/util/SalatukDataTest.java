/*
 * Checks ConnexionBD lookups in the bundled city data. It covers cities by part of a name, by name
 * and country code, or nearest to a point; the time zone and altitude for a point; the continent
 * of a country; and method parameters by method and date. The last test walks every country in the
 * city list and checks that Util's method choice has parameters for each one.
 */
package com.melvenor.salatuk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.melvenor.salatuk.models.City;
import com.melvenor.salatuk.models.CityCountry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SalatukDataTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final ConnexionBD db = new ConnexionBD(ctx);

    @Test
    public void citiesByPartOfNameAndByNameAndCountry() {
        // Al Ain, then longer names such as Domalain and Annamalainagar.
        List<CityCountry> found = db.getCities("alain");
        // Al Ain, the shortest name, comes first, and Annamalainagar is seventh and last.
        assertEquals(7, found.size());
        assertEquals("Al Ain", found.get(0).getName());
        assertEquals("Annamalainagar", found.get(6).getName());
        assertEquals("United Arab Emirates", found.get(0).getCountryName());
        City amman = db.getCity("Amman", "JO");
        assertEquals("Jordan", amman.getCountryName());
        assertEquals(Arrays.asList("ar", "en"), amman.getLanguages());
    }

    @Test
    public void nearestCityAndWiderSearch() {
        // The arguments are latitude, longitude and search width, all in degrees.
        City amman = db.getCity(31.95391, 35.942116, 0.1);
        assertEquals("Amman", amman.getName());
        assertEquals("JO", amman.getCountryCode());
        // Russeifa is in the box too, but further.
        assertEquals("Zarqa", db.getCity(32.07, 36.08, 0.1).getName());
        // Nothing within 0.1 or 0.2 degree; Al Jafr is found at 0.3.
        City far = db.getCity(30.0, 36.2, 0.1);
        assertEquals("Al Jafr", far.getName());
        // The stored latitude equals the query's exactly, with a tolerance of zero.
        assertEquals(30.0, far.getLatitude(), 0);
    }

    @Test
    public void zoneAltitudeAndContinent() {
        // The result has the form "zone;altitude": here UTC+3 and 582, for the nearest Jordanian
        // city.
        assertEquals("3.0;582", db.getTimeZoneAndAltitude(32.5, 35.9, "JO"));
        // No Jordanian city within 0.2 degree: the country's first city, Amman.
        assertEquals("3.0;779", db.getTimeZoneAndAltitude(30.0, 36.2, "JO"));
        // Patan, Nepal: a zone of UTC+5:45.
        assertEquals("5.75;1334", db.getTimeZoneAndAltitude(27.67658, 85.31417, "NP"));
        // An unknown country gives zone 0.0 and altitude 0.
        assertEquals("0.0;0", db.getTimeZoneAndAltitude(0, 0, "XX"));
        assertEquals("AF", db.getContinent("EG"));
    }

    @Test
    public void ummAlQuraIshaIsLongerInRamadan() {
        // For method 4, index 4 of the parameters is the isha interval: 120 minutes on this date
        // and 90 on the next.
        assertEquals(120, db.getMethodParams(4, "2026-03-19")[4], 0);
        assertEquals(90, db.getMethodParams(4, "2026-03-20")[4], 0);
        assertEquals(18.5, db.getMethodParams(4, "2027-02-08")[0], 0);
        // A date outside the method's table gives null.
        assertNull(db.getMethodParams(4, "2100-01-01"));
    }

    @Test
    public void everyCountryGetsAMethodWithParameters() {
        // Every city has its country's row, so the join drops none.
        List<CityCountry> cities = db.getCities("");
        // The empty string matches every city.
        assertEquals(138398, cities.size());
        Map<String, String> countries = new HashMap<>();
        for (CityCountry c : cities)
            countries.put(c.getCountryCode(), c.getName());
        for (Map.Entry<String, String> c : countries.entrySet()) {
            String m = Util.getCalcMethodByCountry(ctx, c.getKey(), c.getValue());
            // The method id comes back as a string, so it is parsed here.
            assertNotNull(c.getKey(), db.getMethodParams(Integer.parseInt(m), "2026-06-01"));
        }
        City dubai = db.getCity(25.1, 55.3, 0.1);
        // Dubai and Al Ain share a country code but get different methods, so the choice also
        // depends on the city.
        assertEquals("20", Util.getCalcMethodByCountry(ctx, dubai.getCountryCode(), dubai.getName()));
        assertEquals("7", Util.getCalcMethodByCountry(ctx, "AE", "Al Ain"));
        assertEquals("6", Util.getCalcMethodByCountry(ctx, "JO", "Amman"));
        assertEquals("3", Util.getCalcMethodByCountry(ctx, "GB", "London"));
        // The asr juristic value is a string as well: 1 for Pakistan and 0 for Jordan.
        assertEquals("1", Util.getAsrJuristicByCountry(ctx, "PK"));
        assertEquals("0", Util.getAsrJuristicByCountry(ctx, "JO"));
    }
}
