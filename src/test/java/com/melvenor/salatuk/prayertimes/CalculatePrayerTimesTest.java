/*
 * Checks PrayTimes under the Makkah method with 12-hour output against times worked by hand. For
 * each case, times builds a fresh calculator with the given asr rule, high-latitude rule and
 * per-time tuning, for a day in 2024.
 */
package com.melvenor.salatuk.prayertimes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanvenor.muslimapp.awqat.PrayTimes;

import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;

public class CalculatePrayerTimesTest {

    private static List<String> times(double lat, double lng, double tz, int month, int day,
                                      int asr, int highLats, int[] tune) {
        PrayTimes p = new PrayTimes();
        p.setTimeFormat(p.Time12);
        p.setCalcMethod(p.Makkah);
        p.setAsrJuristic(asr);
        p.setAdjustHighLats(highLats);
        // Takes seven minute offsets, one for each time; a new int[7] tunes nothing.
        p.tune(tune);
        // GregorianCalendar counts months from 0, hence month - 1.
        return p.getPrayerTimes(new GregorianCalendar(2024, month - 1, day), lat, lng, tz);
    }

    /**
     * Makkah, 20 March 2024, UTC+3, by hand: equation of time -7.3 min, so solar noon is 12:00 +
     * 7.3 + (45 - 39.83) * 4 min = 12:28, tuned 2 min later. Declination 0.1°: the sun is 18.5°
     * below the horizon 7 h 20 min before noon, 0.833° below 6 h 04 min either side; the shadow is
     * 1 + tan(21.3°) = 1.39 lengths 3 h 25 min after noon; isha 90 min after maghrib.
     */
    @Test
    public void sevenTimesByHand() {
        // Maghrib appears twice, at indexes 4 and 5, and the tune array's index 2 moves only
        // duhur, by 2 minutes.
        assertEquals(Arrays.asList("5:08 AM", "6:25 AM", "12:30 PM", "3:53 PM", "6:32 PM", "6:32 PM", "8:02 PM"),
                times(21.4225, 39.8262, 3, 3, 20, 0, 0, new int[]{0, 0, 2, 0, 0, 0, 0}));
    }

    /** Hanafi: shadow 2 + tan(21.3°) lengths, 4 h 22 min after noon. */
    @Test
    public void hanafiAsrIsLater() {
        // Index 3 is asr, and an asr juristic value of 1 selects the Hanafi shadow length.
        assertEquals("4:50 PM", times(21.4225, 39.8262, 3, 3, 20, 1, 0, new int[7]).get(3));
    }

    /**
     * 60°N in June: the sun never sinks 18.5°, so fajr is sunrise (3:53) less 18.5/60 of the
     * 5 h 08 min night.
     */
    @Test
    public void angleBasedHighLatitude() {
        List<String> t = times(60, 10.75, 2, 6, 21, 0, 3, new int[7]);
        assertEquals("2:18 AM", t.get(0));
        assertEquals(7, t.size());
        // Every time, not only fajr, must be a valid 12-hour clock time with no leading zero.
        for (String s : t)
            assertTrue(s, s.matches("([1-9]|1[0-2]):[0-5]\\d [AP]M"));
    }
}
