/*
 * getPrayerTimes chooses the method row and the asr rule for the country, stores them in fields,
 * then calls computeTimes. Subclasses may instead set methodParams themselves and call
 * computeTimes directly. computeTimes finds each time in local solar hours through sunTime and
 * sun, optionally limits twilight, and format turns each value into text. Settings from
 * setAsrJuristic, setAdjustHighLats and tune last until changed, while getPrayerTimes overwrites
 * methodParams and asrJuristic on every call.
 */
package com.melvenor.salatuk.prayertimes;

import android.content.Context;

import com.melvenor.salatuk.util.AmmanSQLiteAssetHelper;
import com.melvenor.salatuk.util.ConnexionBD;
import com.melvenor.salatuk.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Computes the seven daily times (fajr, sunrise, dhuhr, asr, sunset, maghrib, isha) from the sun's
 * position. Method parameters follow the qibla table: {fa, ms, mv, is, iv, fm, sm, dm, am, mm, im}
 * where fa is the fajr angle, ms/is select whether mv/iv are angles (0) or minutes (1) after sunset
 * and maghrib, and fm..im are minutes added to fajr, sunrise, dhuhr, asr, maghrib and isha.
 */
public class CalculatePrayerTimes {
    /** Used when no method row covers the date: fajr 18°, maghrib at sunset, isha 17°. */
    private static final double[] DEFAULT_PARAMS = {18, 1, 0, 0, 17, 0, 0, 0, 0, 0, 0};

    protected double[] methodParams = DEFAULT_PARAMS;
    private int asrJuristic;
    private int adjustHighLats;
    /**
     * Seven zero minutes by default. tune stores the caller's array itself, so later changes to it
     * affect the next computation. computeTimes reads indexes 0 to 6, so that array needs at least
     * seven entries.
     */
    private int[] offsets = new int[7];

    /** Only the 12-hour form ("h:mm AM", format 1) is produced. */
    public void setTimeFormat(int timeFormat) {
    }

    /** 0: Shafii (shadow factor 1), 1: Hanafi (shadow factor 2). */
    public void setAsrJuristic(int asrJuristic) {
        this.asrJuristic = asrJuristic;
    }

    /** 0: none, 3: angle based. */
    public void setAdjustHighLats(int adjustHighLats) {
        this.adjustHighLats = adjustHighLats;
    }

    /** Minutes added to each of the seven times, in list order. */
    public void tune(int[] offsets) {
        this.offsets = offsets;
    }

    /**
     * Times for the place, with the method and asr juristic of its country. Amman, Jordan reads
     * today's row of the bundled table instead, an hour earlier when tawqeet is 2. x and language
     * are not used.
     */
    public List<String> getPrayerTimes(Context context, Calendar cal, String countryCode, String cityName,
                                       double latitude, double longitude, int altitude, double timeZone,
                                       int x, String language, int tawqeet) {
        if ("JO".equalsIgnoreCase(countryCode) && "Amman".equalsIgnoreCase(cityName))
            return new AmmanSQLiteAssetHelper(context).getPrayerTimeForAmman(tawqeet);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // The date key is formatted in the calendar's own zone, so it names the same day the
        // calendar holds.
        format.setTimeZone(cal.getTimeZone());
        int method = Integer.parseInt(Util.getCalcMethodByCountry(context, countryCode, cityName));
        double[] params = new ConnexionBD(context).getMethodParams(method, format.format(cal.getTime()));
        methodParams = params != null ? params : DEFAULT_PARAMS;
        asrJuristic = Integer.parseInt(Util.getAsrJuristicByCountry(context, countryCode));
        return computeTimes(cal, latitude, longitude, altitude, timeZone);
    }

    protected ArrayList<String> computeTimes(Calendar cal, double lat, double lng, double altitude,
                                             double timeZone) {
        double[] p = methodParams;
        // Julian date of the local midnight at this longitude; the times below are in hours of
        // local solar time until the final shift to the zone.
        double jd = julianDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
                cal.get(Calendar.DAY_OF_MONTH)) - lng / 360;
        // Altitude of the sun at sunrise and sunset: 0.833° below the horizon at sea level and
        // lower with elevation, e.g. 100 m gives -(0.833 + 0.347) = -1.18°.
        double horizon = -(0.833 + 0.0347 * Math.sqrt(altitude));
        double[] t = new double[7];
        t[0] = sunTime(jd, 5, lat, -p[0], false);
        t[1] = sunTime(jd, 6, lat, horizon, false);
        t[2] = sunTime(jd, 12, lat, 90, false);
        // Asr: the shadow reaches factor times the object's length plus the noon shadow.
        double decl = sun(jd + 13 / 24.0)[0];
        // At a latitude equal to the declination, asrJuristic 0 gives atan(1 / 1) = 45°, and 1
        // (Hanafi) gives atan(1 / 2) ≈ 26.6°, a lower sun and a later asr.
        double asrAngle = Math.toDegrees(Math.atan(1 / (asrJuristic + 1
                + Math.tan(Math.toRadians(Math.abs(lat - decl))))));
        t[3] = sunTime(jd, 13, lat, asrAngle, true);
        t[4] = sunTime(jd, 18, lat, horizon, true);
        // With the Makkah row {18.5, 1, 0, 1, 90, ...}, maghrib is sunset plus 0 minutes and isha
        // is maghrib plus 90 / 60 = 1.5 h. With flags 0, both come from angles after noon.
        t[5] = p[1] == 1 ? t[4] + p[2] / 60 : sunTime(jd, 18, lat, -p[2], true);
        t[6] = p[3] == 1 ? t[5] + p[4] / 60 : sunTime(jd, 18, lat, -p[4], true);

        if (adjustHighLats == 3) {
            // Angle based: twilight is at most angle/60 of the night from sunrise or sunset; the
            // negated tests also catch NaN, when the sun never reaches the angle.
            double night = 24 - (t[4] - t[1]);
            // Example: sunrise 4.0 and sunset 21.0 give a 7 h night and a limit of 18 / 60 × 7 =
            // 2.1 h for an 18° angle, so an earlier or NaN fajr becomes 1.9.
            if (!(t[1] - t[0] <= p[0] / 60 * night))
                t[0] = t[1] - p[0] / 60 * night;
            if (p[1] == 0 && !(t[5] - t[4] <= p[2] / 60 * night))
                t[5] = t[4] + p[2] / 60 * night;
            if (p[3] == 0 && !(t[6] - t[4] <= p[4] / 60 * night))
                t[6] = t[4] + p[4] / 60 * night;
        }

        double[] minutes = {p[5], p[6], p[7], p[8], 0, p[9], p[10]};
        ArrayList<String> times = new ArrayList<>();
        for (int i = 0; i < 7; i++)
            times.add(format(t[i] + timeZone - lng / 15 + (minutes[i] + offsets[i]) / 60));
        return times;
    }

    /**
     * Julian date of 0h UT on the civil date; a / 4 is integer division. For 2000-01-01: year
     * 1999, month 13, a = 19, so 2452653 + 428 + 1 + 2 - 19 + 4 - 1524.5 = 2451544.5.
     */
    private static double julianDate(int year, int month, int day) {
        if (month <= 2) {
            year--;
            month += 12;
        }
        int a = year / 100;
        return Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1)) + day
                + 2 - a + a / 4 - 1524.5;
    }

    /** {declination in degrees, equation of time in hours} at the Julian date. */
    private static double[] sun(double jd) {
        double d = jd - 2451545.0;
        double g = Math.toRadians(357.529 + 0.98560028 * d);
        double q = 280.459 + 0.98564736 * d;
        double l = Math.toRadians(q + 1.915 * Math.sin(g) + 0.020 * Math.sin(2 * g));
        double e = Math.toRadians(23.439 - 0.00000036 * d);
        double ra = Math.toDegrees(Math.atan2(Math.cos(e) * Math.sin(l), Math.cos(l))) / 15;
        double eqt = q / 15 - ra;
        // q grows with d, so the raw difference spans many hours; this wraps it into [-12, 12),
        // e.g. 23.9 becomes -0.1.
        eqt -= 24 * Math.floor(eqt / 24 + 0.5);
        return new double[]{Math.toDegrees(Math.asin(Math.sin(e) * Math.sin(l))), eqt};
    }

    /**
     * Local solar hour, near the guess, when the sun is at the altitude (degrees) before or after
     * noon. Altitude 90 gives noon itself.
     */
    private static double sunTime(double jd, double guess, double lat, double altitude, boolean afterNoon) {
        double[] s = sun(jd + guess / 24);
        double noon = 12 - s[1];
        // Returned directly because the formula below would give NaN here, or 0 when the latitude
        // equals the declination.
        if (altitude == 90)
            return noon;
        double phi = Math.toRadians(lat);
        double dec = Math.toRadians(s[0]);
        // acos gives NaN when the sun never reaches the altitude that day; the angle-based block
        // catches that case.
        double hour = Math.toDegrees(Math.acos((Math.sin(Math.toRadians(altitude))
                - Math.sin(phi) * Math.sin(dec)) / (Math.cos(phi) * Math.cos(dec)))) / 15;
        return afterNoon ? noon + hour : noon - hour;
    }

    /** "h:mm AM" / "h:mm PM", rounded to the minute. */
    private static String format(double hours) {
        int m = (int) Math.round(hours * 60);
        // Wraps the minutes into one day, e.g. -0.5 h gives -30, then 1410, shown as "11:30 PM".
        m = (m % 1440 + 1440) % 1440;
        int h = m / 60;
        // (h + 11) % 12 + 1 maps 0 to 12 and 13 to 1, e.g. 16.5 h gives "4:30 PM".
        return ((h + 11) % 12 + 1) + ":" + (m % 60 < 10 ? "0" : "") + m % 60 + (h < 12 ? " AM" : " PM");
    }
}
