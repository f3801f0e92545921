/*
 * Chooses prayer calculation settings for a country from string-array resources, consulting
 * ConnexionBD for the continent when the country has no entry of its own.
 */
package com.melvenor.salatuk.util;

import android.content.Context;

import com.melvenor.salatuk.R;

import java.util.Arrays;
import java.util.List;

public class Util {
    public static String getCalcMethodByCountry(Context c, String country_code, String city) {
        String calcMethod;
        String[] countries = c.getResources().getStringArray(R.array.countries_codes_exception);
        List<String> listCountries = Arrays.asList(countries);
        // The exception country and method arrays are parallel, so a country's method sits at the
        // country's own index. city is compared case-sensitively with "dubai".
        if (listCountries.contains(country_code)) {
            String[] Methods = c.getResources().getStringArray(R.array.prayer_calc_methods_exception);
            if (country_code.equals("AE") && city.equals("dubai"))
                calcMethod = "20";
            else
                calcMethod = Methods[listCountries.indexOf(country_code)];
        } else {
            String[] continents = c.getResources().getStringArray(R.array.continents_codes);
            String[] Methods = c.getResources().getStringArray(R.array.prayer_calc_methods);
            List<String> listContinents = Arrays.asList(continents);
            // An unknown country gets EU from getContinent; a continent absent from
            // continents_codes gives index -1, and the array access then throws.
            String continent = new ConnexionBD(c).getContinent(country_code);
            calcMethod = Methods[listContinents.indexOf(continent)];
        }
        return calcMethod;
    }

    public static String getAsrJuristicByCountry(Context c, String country_code) {
        String[] countries = c.getResources().getStringArray(R.array.countries_hanafi);
        List<String> listCountries = Arrays.asList(countries);
        // Returns "1" for countries listed in countries_hanafi and "0" for all others.
        return listCountries.contains(country_code) ? "1" : "0";
    }
}
