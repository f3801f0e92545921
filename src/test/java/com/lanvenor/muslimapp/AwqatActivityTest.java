/*
 * Robolectric tests for the two prayer-times screens. Each test pins the default zone and runs
 * UIUpdateTask on the calling thread. It then compares the six TextViews with times computed here
 * through PrayTimes, CalculatePrayerTimes or the Amman table. Fixes are simulated through the
 * shadow LocationManager, and the main looper is idled before views are read, so posted results
 * have reached them.
 */
package com.lanvenor.muslimapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvenor.muslimapp.awqat.PrayTimes;
import com.lanvenor.muslimapp.utils.UserDataPreferences;
import com.melvenor.salatuk.prayertimes.CalculatePrayerTimes;
import com.melvenor.salatuk.util.AmmanSQLiteAssetHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AwqatActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    private TimeZone zone;

    @Before
    public void setUp() {
        // TimeZone.setDefault changes the whole JVM, so the original zone is saved here and
        // restored in tearDown.
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Riyadh"));
        // UIUpdateTask runs on the calling thread; its result still goes through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    private static List<String> shown(Activity a) {
        // Runs everything posted to the main looper, such as task results and location callbacks,
        // before reading.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> times = new ArrayList<>();
        for (int id : new int[]{R.id.fajr_time, R.id.shoroq_time, R.id.duhur_time, R.id.asr_time,
                R.id.maghrib_time, R.id.isha_time})
            times.add(((TextView) a.findViewById(id)).getText().toString());
        return times;
    }

    /** The six displayed of seven; sunset (4) equals maghrib (5) in both sources used here. */
    private static List<String> six(List<String> seven) {
        List<String> times = new ArrayList<>(seven);
        times.remove(4);
        return times;
    }

    private void fixAtMakkah() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(21.4225);
        fix.setLongitude(39.8262);
        shadowOf(lm).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> makkah() {
        PrayTimes p = new PrayTimes();
        p.setCalcMethod(p.Makkah);
        p.setAdjustHighLats(p.AngleBased);
        // Zone 3 matches Asia/Riyadh, the default set in setUp, which has no daylight saving.
        return six(p.getPrayerTimes(Calendar.getInstance(), 21.4225, 39.8262, 3));
    }

    @Test
    public void awqat2ShowsAmmanThenTheFixedPlace() {
        ActivityController<AwqatActivity2> controller = Robolectric.buildActivity(AwqatActivity2.class).setup();
        // With no saved place, the screen shows Amman's table with tawqeet 1.
        assertEquals(six(new AmmanSQLiteAssetHelper(context).getPrayerTimeForAmman(1)), shown(controller.get()));

        fixAtMakkah();
        // The fix reaches the preferences before the screen reloads.
        assertEquals(21.4225, UserDataPreferences.getLatitude(context), 1e-4);
        controller.pause().stop().restart();
        // Isha is left out: the method's Ramadan rows put it 120 min after maghrib.
        assertEquals(makkah().subList(0, 5), shown(controller.get()).subList(0, 5));
    }

    /** Berlin is far from the first bundled cities; Germany takes Europe's method. */
    @Test
    public void awqat2ShowsTheSavedPlaceAnywhere() {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        UserDataPreferences.setLatitude(context, 52.52);
        UserDataPreferences.setLongtitude(context, 13.40);
        List<String> shown = shown(Robolectric.setupActivity(AwqatActivity2.class));
        CalculatePrayerTimes berlin = new CalculatePrayerTimes();
        berlin.setAdjustHighLats(3);
        // Current offset of the default zone in hours, e.g. 2 during Berlin summer time and 1
        // otherwise.
        double offset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000.0;
        // x, language and tawqeet have no effect outside Amman, but altitude 700 does: it lowers
        // the horizon to about -1.75°, so the screen must use the same value.
        assertEquals(six(berlin.getPrayerTimes(context, Calendar.getInstance(), "DE", "Berlin", 52.52f, 13.40f,
                700, offset, 0, "en", 1)), shown);
    }

    @Test
    public void tawqeet2ShowsAmmanAnHourEarlier() {
        List<String> summer = six(new AmmanSQLiteAssetHelper(context).getPrayerTimeForAmman(1));
        UserDataPreferences.setTawqeetSemester(context, 2);
        List<String> winter = shown(Robolectric.setupActivity(AwqatActivity2.class));
        for (int i = 0; i < 6; i++)
            assertEquals(60, (minutes(summer.get(i)) - minutes(winter.get(i)) + 1440) % 1440);
    }

    private static int minutes(String time) {
        String[] p = time.split("[: ]");
        // "12:15 AM" gives 0 + 15 = 15 and "12:15 PM" gives 15 + 720 = 735, since 12 % 12 is 0.
        return Integer.parseInt(p[0]) % 12 * 60 + Integer.parseInt(p[1]) + (p[2].equals("PM") ? 720 : 0);
    }

    @Test
    public void notificationPopupTogglesThePref() {
        Activity a = Robolectric.setupActivity(AwqatActivity2.class);
        SharedPreferences prefs = a.getSharedPreferences("MuslimPrefs", Context.MODE_PRIVATE);
        // The preference defaults to true, so the first click switches it off and the second back
        // on; the first item's label alternates with the state.
        for (boolean on : new boolean[]{false, true}) {
            a.findViewById(R.id.notification_switch).performClick();
            ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication())
                    .getLatestPopupWindow().getContentView();
            assertEquals(on ? "تشغيل التنبيه" : "إيقاف التنبيه", list.getAdapter().getItem(0));
            list.performItemClick(null, 0, 0);
            assertEquals(on, prefs.getBoolean("salah_notification", true));
        }
    }

    @Test
    public void awqatShowsMakkahMethodTimesOnFixUntilDestroyed() {
        ActivityController<AwqatActivity> controller = Robolectric.buildActivity(AwqatActivity.class).setup();
        fixAtMakkah();
        // AwqatActivity must match the fixed PrayTimes method on all six times, isha included.
        assertEquals(makkah(), shown(controller.get()));
        controller.pause().stop().destroy();
        // Destroying the screen must remove its location listener.
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void awqatWithoutProviderAsksForGps() {
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Robolectric.setupActivity(AwqatActivity.class);
        // With both providers off, the screen shows a toast instead of waiting for a fix.
        assertEquals("Please Enable GPS", ShadowToast.getTextOfLatestToast());
    }
}
