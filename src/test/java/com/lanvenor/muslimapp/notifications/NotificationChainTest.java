/*
 * Tests the notification chain: NotificationService sets one alarm for the next prayer, and when
 * that alarm fires, AlarmReceiver posts notification 1 and sets the alarm for the prayer after it.
 * start turns a day's seven time strings into the five prayer minutes in mins and then starts the
 * service. at and next turn those minutes into expected trigger times, and alarm checks the single
 * scheduled alarm against them. Tests that change the default time zone restore it in finally so
 * later tests keep their own zone.
 */
package com.lanvenor.muslimapp.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.lanvenor.muslimapp.utils.UserDataPreferences;
import com.melvenor.salatuk.prayertimes.CalculatePrayerTimes;
import com.melvenor.salatuk.util.AmmanSQLiteAssetHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * The service works on the real clock and the saved location (Amman by default), so the expected
 * alarms come from today's Amman row and the time just before and after the service starts.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationChainTest {
    /**
     * These are the ticker titles of the five prayers, in the same order as mins.
     */
    private static final String[] NAMES = {"صلاة الفجر", "صلاة الظهر", "صلاة العصر", "صلاة المغرب", "صلاة العشاء"};
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Holds the minutes after midnight of fajr, duhur, asr, maghrib and isha; start fills it
     * before at, next or alarm is used.
     */
    private final int[] mins = new int[5];

    /** Prayer i % 5 of today (i < 5) or tomorrow, at second 1 as the service sets it. */
    private long at(int i) {
        Calendar c = Calendar.getInstance();
        // Indexes 5 to 9 fall on tomorrow; for example, i = 7 gives tomorrow's asr.
        c.add(Calendar.DATE, i / 5);
        c.set(Calendar.HOUR_OF_DAY, mins[i % 5] / 60);
        c.set(Calendar.MINUTE, mins[i % 5] % 60);
        c.set(Calendar.SECOND, 1);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** The first prayer whose minute comes after the minute of now. */
    private int next(long now) {
        int i = 0;
        while (at(i) - 1000 <= now - now % 60000) i++;
        return i;
    }

    /** Checks the only alarm names prayer i % 5 and is set at its time of day; returns its intent. */
    private Intent alarm(ShadowAlarmManager am, int i) {
        // There must be exactly one alarm, because each new alarm has to replace the previous one.
        assertEquals(1, am.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm a = am.getScheduledAlarms().get(0);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(a.getTriggerAtMs());
        // Only the time of day is compared, so the same check serves a prayer today or tomorrow.
        assertEquals(mins[i % 5], c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE));
        Intent saved = shadowOf(a.operation).getSavedIntent();
        assertEquals(NAMES[i % 5], saved.getStringExtra("TickerTitle"));
        return saved;
    }

    /** Fills mins with the five prayers of the seven times, and starts the service. */
    private ShadowAlarmManager start(List<String> row) {
        int k = 0;
        // Of the seven strings, 0, 2, 3, 5 and 6 are the five prayers; 1 is shorouq and 4 repeats
        // maghrib.
        for (int i : new int[] {0, 2, 3, 5, 6}) {
            String[] t = row.get(i).split("[: ]"); // "h:mm AM"
            // For example, "8:02 PM" gives (8 + 12) * 60 + 2 = 1202, and "12:10 AM" gives 10.
            mins[k++] = (Integer.parseInt(t[0]) % 12 + (t[2].equalsIgnoreCase("pm") ? 12 : 0)) * 60
                    + Integer.parseInt(t[1]);
        }
        NotificationService svc = Robolectric.buildService(NotificationService.class, new Intent())
                .create().startCommand(0, 1).get();
        return shadowOf((AlarmManager) svc.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void serviceSetsNextPrayerAlarmAndReceiverNotifiesAndMovesOn() {
        long t0 = Calendar.getInstance().getTimeInMillis();
        ShadowAlarmManager am = start(new AmmanSQLiteAssetHelper(ctx)
                .getPrayerTimeForAmman(UserDataPreferences.getTawqeetSemester(ctx)));
        // next is taken from just before and just after the service starts, in case the minute
        // turned while it was starting.
        int i = next(t0), i1 = next(Calendar.getInstance().getTimeInMillis());
        // Drops the milliseconds so the trigger can be compared with at, which sets them to zero.
        long when = am.getScheduledAlarms().get(0).getTriggerAtMs() / 1000 * 1000;
        if (when != at(i)) i = i1;
        assertEquals(at(i), when);
        Intent fired = alarm(am, i);

        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        new AlarmReceiver().onReceive(ctx, fired);
        Notification n = shadowOf(nm).getNotification(1);
        assertEquals("تطبيق المسلم", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(NAMES[i % 5], n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The receiver has replaced the alarm with the one for the next prayer.
        fired = alarm(am, i + 1);

        // With prayer notifications turned off in the app's preferences, the receiver posts
        // nothing but still sets the following alarm.
        ctx.getSharedPreferences("MuslimPrefs", Context.MODE_PRIVATE).edit()
                .putBoolean("salah_notification", false).commit();
        nm.cancelAll();
        new AlarmReceiver().onReceive(ctx, fired);
        assertEquals(0, shadowOf(nm).size());
        alarm(am, i + 2);
    }

    /** Berlin, far from the first bundled cities: the alarm is at one of its five prayers. */
    @Test
    public void serviceSetsAnAlarmAnywhere() {
        TimeZone zone = TimeZone.getDefault();
        // The zone is changed before any time is computed, so the service and the expected times
        // both use Berlin's clock.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            UserDataPreferences.setLatitude(ctx, 52.52);
            UserDataPreferences.setLongtitude(ctx, 13.40);
            CalculatePrayerTimes berlin = new CalculatePrayerTimes();
            berlin.setAdjustHighLats(3);
            // Gives the hours ahead of UTC right now: 1.0 or 2.0, depending on daylight saving.
            double offset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000.0;
            ShadowAlarmManager am = start(berlin.getPrayerTimes(ctx, Calendar.getInstance(), "DE", "Berlin",
                    52.52f, 13.40f, 700, offset, 0, "en", 1));
            assertEquals(1, am.getScheduledAlarms().size());
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(am.getScheduledAlarms().get(0).getTriggerAtMs());
            int at = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
            // Only membership among the five is checked, since which prayer comes next depends on
            // when the test runs; the message shows all five minutes and the alarm's minute.
            assertTrue(Arrays.toString(mins) + " " + at, Arrays.stream(mins).anyMatch(m -> m == at));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** Started after midnight and before dawn (1 AM in a zone made for it), it sets today's fajr. */
    @Test
    public void serviceStartedBeforeDawnSetsTodaysFajr() {
        TimeZone zone = TimeZone.getDefault();
        // ShadowAlarmManager resets each test to the zone that it first saw, so it must see this one.
        ctx.getSystemService(Context.ALARM_SERVICE);
        long day = 86400000, now = System.currentTimeMillis() / 60000 * 60000;
        // The zone's offset makes local time exactly 1:00 AM. With now at 10:00 UTC, (3600000 -
        // 36000000) % day is -32400000; adding day and day / 2 and taking % day gives 10800000,
        // and subtracting day / 2 gives -9 h, so 10:00 UTC becomes 01:00. The last step keeps the
        // offset between -12 and +12 hours.
        TimeZone.setDefault(new SimpleTimeZone((int) (((3600000 - now % day) % day + day + day / 2) % day - day / 2), "1AM"));
        try {
            ShadowAlarmManager am = start(new AmmanSQLiteAssetHelper(ctx)
                    .getPrayerTimeForAmman(UserDataPreferences.getTawqeetSemester(ctx)));
            // i = 0 is today's fajr, the first prayer after 1 AM.
            alarm(am, 0);
            assertEquals(at(0), am.getScheduledAlarms().get(0).getTriggerAtMs() / 1000 * 1000);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** In a fresh process the service has not started: the alarm still notifies, and starts it. */
    @Test
    public void receiverWithoutServiceNotifiesAndStartsIt() {
        // Clearing the static instance makes the receiver see no running service, as it would in a
        // fresh process.
        NotificationService.instance = null;
        new AlarmReceiver().onReceive(ctx, new Intent(ctx, AlarmReceiver.class).putExtra("TickerTitle", NAMES[2]));
        Notification n = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1);
        assertEquals(NAMES[2], n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(NotificationService.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedService().getComponent().getClassName());
    }
}
