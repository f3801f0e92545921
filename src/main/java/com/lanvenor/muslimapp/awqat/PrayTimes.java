/*
 * Lets callers without a Context compute times: setCalcMethod writes fixed parameters into the
 * inherited methodParams, and getPrayerTimes calls the inherited computeTimes with altitude 0, so
 * the sunrise and sunset horizon gets no elevation correction.
 */
package com.lanvenor.muslimapp.awqat;

import com.melvenor.salatuk.prayertimes.CalculatePrayerTimes;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * CalculatePrayerTimes with a built-in method, for callers without a Context.
 */
public class PrayTimes extends CalculatePrayerTimes {
    public final int Time12 = 1;
    public final int Makkah = 4;
    public final int Shafii = 0;
    public final int AngleBased = 3;

    /** Makkah (Umm al-Qura): fajr at 18.5°, maghrib at sunset, isha 90 minutes after maghrib. */
    public void setCalcMethod(int method) {
        // Any other method value leaves methodParams as it was, which is DEFAULT_PARAMS on a new
        // object.
        if (method == Makkah)
            methodParams = new double[]{18.5, 1, 0, 1, 90, 0, 0, 0, 0, 0, 0};
    }

    /** The seven times at sea level, in the order of CalculatePrayerTimes. */
    public ArrayList<String> getPrayerTimes(Calendar cal, double latitude, double longitude, double timeZone) {
        return computeTimes(cal, latitude, longitude, 0, timeZone);
    }
}
