/*
 * Checks MuslimDatabase queries against the bundled data and compares its Amman prayer times with
 * those from AmmanSQLiteAssetHelper. JUnit makes a new instance for each test, so each test gets
 * its own MuslimDatabase on the shared test application. The favourite test sets a row and then
 * clears it again, leaving the favourites empty as it found them.
 */
package com.lanvenor.muslimapp.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lanvenor.muslimapp.database.model.DayTimes;
import com.lanvenor.muslimapp.database.model.DoaaDesc;
import com.lanvenor.muslimapp.database.model.DoaaTitle;
import com.melvenor.salatuk.util.AmmanSQLiteAssetHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MuslimDatabaseTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final MuslimDatabase db = new MuslimDatabase(ctx);

    @Test
    public void titlesInIdOrderWithoutTheFortyHadith() {
        ArrayList<DoaaTitle> titles = db.getAllTitles();
        // There are seven titles with ids 1 to 7 in order; category 8, checked below, is not among
        // them.
        assertEquals(7, titles.size());
        for (int i = 0; i < titles.size(); i++)
            assertEquals(i + 1, titles.get(i).getId());
    }

    @Test
    public void categoryGivesOnlyItsOwnTexts() {
        ArrayList<DoaaDesc> hadith = db.getDoaasById(8);
        assertEquals(9, hadith.size());
        assertTrue(hadith.get(0).getText().contains("إنما الأعمال بالنيات"));
        // An unknown category yields an empty list rather than null.
        assertTrue(db.getDoaasById(99).isEmpty());
    }

    @Test
    public void favouriteIsKeptListedAndCleared() {
        // Takes the second text of category 2; it starts out not being a favourite.
        int id = db.getDoaasById(2).get(1).getId();
        assertTrue(db.getFavDoaas().isEmpty());
        assertTrue(db.changeFavourite(id, true));
        ArrayList<DoaaDesc> fav = db.getFavDoaas();
        assertEquals(1, fav.size());
        assertEquals(id, fav.get(0).getId());
        db.changeFavourite(id, false);
        assertTrue(db.getFavDoaas().isEmpty());
    }

    @Test
    public void ammanTimesForTodayAndAnHourEarlier() {
        // Both databases hold the same Amman rows; tawqeet 2 is an hour earlier.
        String today = new SimpleDateFormat("MM/dd", Locale.US).format(new Date());
        // Today's row is found by its month/day key, so the test runs against whichever day it
        // happens to be.
        DayTimes row = db.getDayTimes(today).get(0);
        List<String> times = new AmmanSQLiteAssetHelper(ctx).getPrayerTimeForAmman(1);
        // The helper returns seven strings with maghrib in them twice, so the row's maghrib is
        // listed twice to match.
        assertEquals(Arrays.asList(row.getFajr(), row.getShorouq(), row.getDuhur(), row.getAsr(),
                row.getMaghrib(), row.getMaghrib(), row.getIsha()), times);
        List<String> early = new AmmanSQLiteAssetHelper(ctx).getPrayerTimeForAmman(2);
        // Each of the seven times in tawqeet 2 must be exactly 60 minutes earlier.
        for (int i = 0; i < 7; i++)
            assertEquals(minutes(times.get(i)) - 60, minutes(early.get(i)));
    }

    private static int minutes(String time) {
        String[] p = time.split("[: ]");
        // Turns "h:mm AM/PM" into minutes after midnight. For example, "12:30 PM" gives 0 + 30 +
        // 720 = 750 and "5:08 AM" gives 308; the % 12 makes 12 count as 0 before the PM offset is
        // added.
        return Integer.parseInt(p[0]) % 12 * 60 + Integer.parseInt(p[1]) + (p[2].equals("PM") ? 720 : 0);
    }
}
