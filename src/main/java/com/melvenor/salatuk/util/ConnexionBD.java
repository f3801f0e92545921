/*
 * Looks up cities, countries, calculation parameters and related values in a bundled SQLite
 * database. Each query method reopens the shared DB handle through getDB if it is closed, runs its
 * query, closes the cursor and the helper, and falls back to a default value when the query
 * throws. getCity by name calls getCountryName and getLanguages while building its result. The
 * static nbrTry counter bounds the retries in getDB and both getCity methods.
 */
package com.melvenor.salatuk.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.util.Log;

import com.melvenor.salatuk.models.City;
import com.melvenor.salatuk.models.CityCountry;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class ConnexionBD extends SQLiteAssetHelper {
    private static final int DATABASE_VERSION = 17;
    private static final String DB_NAME = "SalatukDB_v2";
    /**
     * Static, so a new ConnexionBD created during a retry sees the count left by its caller.
     */
    public static int nbrTry = 0;
    private SQLiteDatabase DB;
    private Context context;

    public ConnexionBD(Context context) {
        super(context, DB_NAME, null, DATABASE_VERSION);
        this.context = context;
        if (DB == null || !DB.isOpen()) {
            getDB();
        }
    }

    /**
     * From nbrTry 0, five failed attempts reset nbrTry to 0 and leave DB unchanged.
     */
    private void getDB() {
        try {
            DB = getWritableDatabase();
        } catch (Exception e) {
            if (nbrTry < 4) {
                nbrTry++;
                getDB();
            } else nbrTry = 0;

        }
    }

    /**
     * @param city_name
     *         Name of the city
     * @param country_code
     *         Code of the country of the city
     */
    public synchronized City getCity(final String city_name, final String country_code) {
        City city = null;
        Cursor c = null;
        String selectQuery;
        try {
            selectQuery = "SELECT * FROM cities where city_name=? and country_code=?";
            String[] args = new String[]{city_name, country_code};
            if (DB == null || !DB.isOpen()) {
                getDB();
            }
            c = DB.rawQuery(selectQuery, args);
            if (c.moveToFirst()) {
                // Column 3 is passed to getCountryName and getLanguages as the country code, and
                // both of them close the helper when they finish.
                city = new City(c.getString(0), c.getDouble(1), c.getDouble(2), c.getString(3),
                        getCountryName(c.getString(3)), c.getDouble(4), c.getInt(5), getLanguages(c.getString(3)));
            }
            c.close();
            close();
        } catch (Exception e) {
            if (c != null) c.close();
            close();
            // On failure, a fresh helper repeats the lookup while nbrTry is below 4. After that,
            // nbrTry resets and a fixed default city with languages ar, en and fr is returned
            // instead of null.
            if (nbrTry < 4) {
                nbrTry++;
                city = new ConnexionBD(context).getCity(city_name, country_code);
            } else {
                nbrTry = 0;
                List<String> langs = new ArrayList<String>();
                langs.add("ar");
                langs.add("en");
                langs.add("fr");
                city = new City("Mecca", 21.42667, 39.82611, "SA", "Saudi Arabia", 3.0, 333, langs);
            }
        }
        return city;
    }

    /**
     * @param country_code
     *         Country code
     * @return list of language of the country
     */
    public synchronized List<String> getLanguages(String country_code) {
        List<String> list_lang = new ArrayList<>();
        Cursor c = null;
        String selectQuery = "select country_languages from countries where country_code=?";
        if (DB == null || !DB.isOpen()) {
            getDB();
        }
        String[] args = new String[]{country_code};
        try {
            c = DB.rawQuery(selectQuery, args);
            if (c.moveToFirst()) {
                // The stored value is a comma-separated list whose region suffixes are dropped,
                // e.g. "ar-JO,en" gives [ar, en]. No row gives an empty list.
                for (String s : c.getString(0).split(",")) {
                    if (s.contains("-")) list_lang.add(s.split("-")[0]);
                    else list_lang.add(s);
                }
            }
            c.close();
            close();
            // Resetting here also clears the count used by getCity(name, code), which calls this
            // method.
            nbrTry = 0;
        } catch (Exception e) {
            if (c != null) c.close();
            if (DB != null && DB.isOpen()) close();
            nbrTry = 0;
            // A failed query yields ar, fr and en rather than an empty list.
            list_lang.add("ar");
            list_lang.add("fr");
            list_lang.add("en");
        }
        return list_lang;
    }

    /**
     * @param country_code
     *         country code
     * @return country name
     */
    public synchronized String getCountryName(String country_code) {
        // The code itself is returned when no row matches or the query fails.
        String name = country_code;
        Cursor c = null;
        String selectQuery = "select country_name from countries where country_code=?";
        if (DB == null || !DB.isOpen()) {
            getDB();
        }
        String[] args = new String[]{country_code};
        try {
            c = DB.rawQuery(selectQuery, args);
            if (c.moveToFirst()) {
                name = c.getString(0);
            }
            c.close();
            close();
        } catch (Exception e) {
            if (c != null) c.close();
            if (DB != null && DB.isOpen()) close();
        }
        return name;
    }

    /**
     * @return time zone and the altitude of the selected city
     */
    public synchronized String getTimeZoneAndAltitude(double lat, double lng, String country_code) {
        // The result has the form timezone;altitude and stays "0.0;0" when the country has no city
        // or the query fails.
        String time_altitude = "0.0;0";
        Cursor c = null;
        Cursor c2 = null;
        String selectQuery = "select timezone,altitude from cities where country_code=?";
        if (DB == null || !DB.isOpen()) {
            getDB();
        }
        String[] args = new String[]{country_code};
        try {
            c = DB.rawQuery(selectQuery, args);
            if (c.moveToFirst()) {
                time_altitude = c.getDouble(0) + ";" + c.getInt(1);
            }
            // When the country has more than one city, the first row's value is refined by a box
            // of 0.2 degrees around the position; latitude 31.95 searches about 31.75 to 32.15. An
            // empty box keeps the first row's value.
            if (c.getCount() > 1) {
                c.close();
                selectQuery = "select timezone,altitude from cities where country_code=? and latitude between "
                        + (lat - 0.2) + " and " + (lat + 0.2) + " and longitude between " + (lng - 0.2) + " and " + (lng + 0.2);
                if (DB == null || !DB.isOpen()) {
                    getDB();
                }
                c2 = DB.rawQuery(selectQuery, args);
                if (c2.moveToFirst()) {
                    time_altitude = c2.getDouble(0) + ";" + c2.getInt(1);
                }
                c2.close();
            }
            // c was already closed before the second query, so this closes it only when that
            // branch did not run.
            if (c != null && !c.isClosed()) {
                c.close();
            }
            close();
        } catch (Exception e) {
            if (c != null) c.close();
            if (c2 != null) c2.close();
            if (DB != null && DB.isOpen()) close();
        }
        return time_altitude;
    }

    /**
     * @param country
     *         country code
     * @return continent string of the country
     */
    public synchronized String getContinent(String country) {
        // EU is returned when the country has no row or the query fails.
        String continent = "EU";
        Cursor c = null;
        String selectQuery = "SELECT country_continent FROM countries where country_code=?";
        String[] args = new String[]{country};
        if (DB == null || !DB.isOpen()) {
            getDB();
        }
        try {
            c = DB.rawQuery(selectQuery, args);

            if (c.moveToFirst()) {
                continent = c.getString(0);
            }
            c.close();
            close();
        } catch (Exception e) {
            Log.e("TAG", "" + e.getMessage());
            if (c != null) c.close();
            if (DB != null && DB.isOpen()) close();
        }
        return continent;
    }

    /**
     * @param lat
     *         latitude of the position
     * @param lng
     *         longitude of the position
     * @param range
     *         range of searching
     * @return the city that is closest to the specified location and within the range set
     */
    public synchronized City getCity(double lat, double lng, double range) {
        City city = null;
        Cursor c = null;
        try {
            // Keys are distances in metres, so the sorted map's first key is the nearest city.
            // Cities at exactly the same distance keep the one with the shorter name.
            SortedMap<Float, City> cities = new TreeMap<>();
            // A square of range degrees on each side of the position selects candidates before
            // exact distances are computed.
            String selectQuery = "SELECT * FROM cities where latitude between "
                    + (lat - range) + " and " + (lat + range) + " and longitude between " + (lng - range) + " and " + (lng + range);
            if (DB == null || !DB.isOpen()) {
                getDB();
            }
            c = DB.rawQuery(selectQuery, null);
            float[] distance = new float[1];
            if (c.moveToFirst()) {
                do {
                    City ci = new City(c.getString(0), c.getDouble(1), c.getDouble(2), c.getString(3), null,
                            c.getDouble(4), c.getInt(5), null);
                    /*Calculate distance*/
                    Location.distanceBetween(lat, lng, ci.getLatitude(), ci.getLongitude(), distance);
                    if (!cities.containsKey(distance[0])) {
                        cities.put(distance[0], ci);
                    } else {
                        City city1 = cities.get(distance[0]);
                        if (ci.getName().length() < city1.getName().length()) {
                            cities.put(distance[0], ci);
                        }
                    }
                } while (c.moveToNext());
            }
            c.close();
            c = null;
            if (!cities.isEmpty()) {
                city = cities.get(cities.firstKey());
                // The nearest city's coordinates are replaced by the requested position.
                city.setLatitude(lat);
                city.setLongitude(lng);
            } else {
                // An empty box widens by 0.1 degree up to four times; from range 0.5 and nbrTry 0,
                // the calls use 0.6, 0.7, 0.8 and 0.9 and then return null.
                if (nbrTry < 4) {
                    nbrTry++;
                    city = getCity(lat, lng, range + 0.1);
                } else
                    nbrTry = 0;
            }
            close();
            // Each level of the recursion resets nbrTry after it returns, so the next lookup
            // starts from zero.
            nbrTry = 0;
        } catch (Exception e) {
            nbrTry = 0;
            Log.e("TAG", "" + e.getMessage());
            if (c != null) c.close();
            if (DB != null && DB.isOpen()) close();
        }
        return city;
    }

    /**
     * @return city list of cities
     */
    public synchronized List<CityCountry> getCities(String city) {
        Cursor c = null;
        List<CityCountry> cities = new ArrayList<>();
        // Backticks and spaces are stripped from both the stored name and the pattern before LIKE
        // compares them, so "new york" matches "New York". Shorter names come first.
        String selectQuery = "SELECT city_name,cities.country_code,country_name FROM cities,countries where cities.country_code=countries.country_code and replace(replace(city_name,'`',''),' ','') like replace(replace(?,'`',''),' ','') order by length(city_name)";
        String[] args = new String[]{"%" + city + "%"};
        if (DB == null || !DB.isOpen()) {
            getDB();
        }
        try {
            c = DB.rawQuery(selectQuery, args);
            if (c.moveToFirst()) {
                do {
                    cities.add(new CityCountry(c.getString(0), c.getString(1), c.getString(2)));
                } while (c.moveToNext());
            }
            c.close();
            close();
        } catch (Exception e) {
            if (c != null) c.close();
            if (DB != null && DB.isOpen()) close();
        }
        return cities;
    }

    /**
     * @return parameters of the selected method
     */
    public double[] getMethodParams(int m, String d) {
        Cursor c = null;
        double[] params = null;
        // "is" is quoted because IS is an SQL keyword. Because d is bound to both placeholders,
        // only a row of method m with b <= d <= e matches.
        String selectQuery = "SELECT fa,ms,mv,\"is\",iv,fm,sm,dm,am,mm,im FROM qibla where m=" + m + " and b<=? and e>=?";
        String[] args = new String[]{d, d};
        if (DB == null || !DB.isOpen()) {
            getDB();
        }
        try {
            c = DB.rawQuery(selectQuery, args);
            if (c.moveToFirst()) {
                // Eleven values are kept in the selected column order; null is returned when no
                // row matches or the query fails.
                params = new double[11];
                for (int i = 0; i < 11; i++)
                    params[i] = c.getDouble(i);
            }
            c.close();
            close();
        } catch (Exception e) {
            Log.e("TAG", "" + e.getMessage());
            if (c != null) c.close();
            if (DB != null && DB.isOpen()) close();
        }
        return params;
    }

    @Override
    public synchronized void close() {
        // Closes only an open handle, so the repeated close calls in the query methods do nothing
        // once it is closed.
        if (DB != null && DB.isOpen()) {
            DB.close();
            super.close();
        }
    }

}
