/*
 * Keeps one AlarmManager alarm pending for the next of five prayers, which AlarmReceiver turns
 * into a notification. Each start command computes today's times from the stored location into
 * todayTimes. It matches the clock against them in getNextSalah to set nextSalah and nextSalahArr,
 * then calls notifyAtTime to schedule a broadcast carrying that prayer's title. When the alarm
 * fires, AlarmReceiver reaches this service through the static instance and calls
 * setNextSalahAfterNotification, then notifyAtTime, stepping 1 to 5 and back to 1 with the next
 * day's times.
 */
package com.lanvenor.muslimapp.notifications;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.lanvenor.muslimapp.database.model.DayTimes;
import com.lanvenor.muslimapp.utils.UserDataPreferences;
import com.melvenor.salatuk.models.City;
import com.melvenor.salatuk.prayertimes.CalculatePrayerTimes;
import com.melvenor.salatuk.util.ConnexionBD;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

public class NotificationService extends Service
{
    /**
     * Next prayer as 1 fajr, 2 duhur, 3 asr, 4 maghrib, 5 isha; it also picks the notification
     * title and tells notifyAtTime when fajr may fall tomorrow.
     */
    private int nextSalah = 1;
    /**
     * Hour, minutes and am/pm suffix of the next prayer's time as built by getTimeStrArray;
     * notifyAtTime reads it and fails if it is still null.
     */
    private String[] nextSalahArr;
    /**
     * Times of the day being scheduled: today's after handleStart, the following day's once
     * setNextSalahAfterNotification wraps to fajr.
     */
    private DayTimes todayTimes;
    private NotificationManager nManager;
    /**
     * Set on each start command and read by AlarmReceiver to reach the running service; it is null
     * until the first start in this process.
     */
    public static NotificationService instance;
    private SharedPreferences prefs;
    private static SharedPreferences.Editor editor;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system recreate the service after killing it and call this again
        // with a null intent, which handleStart never reads, so each start recomputes from the
        // clock.
        super.onStartCommand(intent, flags, startId);
        instance = this;
        handleStart(intent, startId);
        return START_STICKY;
    }

    private void handleStart(Intent intent, int startId) {
        // todayTimes must be filled first, because setNextSalah reads it through getNextSalah.
        todayTimes = getTodayTimes();
        setNextSalah();
    }

    private void setNextSalah() {
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int mins = cal.get(Calendar.MINUTE);

        nextSalah = getNextSalah(hour, mins);
        notifyAtTime();
    }

    /**
     * Computes today's times from the stored latitude, longitude and altitude, the device time
     * zone and the city found near that point, then copies list entries 0 to 3, 5 and 6 into a
     * DayTimes; entry 4 is not used.
     */
    private DayTimes getTodayTimes() {
        double latitude = UserDataPreferences.getLatitude(this);
        double longitude = UserDataPreferences.getLongtitude(this);
        int altitude = UserDataPreferences.getAltitude(this);

        TimeZone tz=TimeZone.getDefault();
        Date now = new Date();
        // Offset in hours, e.g. 10800000 ms gives 3.0 and 19800000 ms gives 5.5.
        double offsetFromUtc = tz.getOffset(now.getTime())/3600000.0;

        CalculatePrayerTimes calcul = new CalculatePrayerTimes();
        calcul.setTimeFormat(1);
        calcul.setAsrJuristic(0);
        calcul.setAdjustHighLats(3);
        int[] mTune = {0,0,0,0,0,0,0};
        calcul.tune(mTune);
        Calendar cal = Calendar.getInstance();
        cal.setTime(now);
        City city = new ConnexionBD(this).getCity(latitude, longitude, 0.1);
        List<String> prayerTimes = calcul.getPrayerTimes(this,cal,city.getCountryCode(),city.getName(),latitude,longitude,altitude,offsetFromUtc,0,"en", UserDataPreferences.getTawqeetSemester(this));
        DayTimes dayTimes = new DayTimes();
        dayTimes.setFajr(prayerTimes.get(0));
        dayTimes.setShorouq(prayerTimes.get(1));
        dayTimes.setDuhur(prayerTimes.get(2));
        dayTimes.setAsr(prayerTimes.get(3));
        dayTimes.setMaghrib(prayerTimes.get(5));
        dayTimes.setIsha(prayerTimes.get(6));
        return dayTimes;
    }

    /**
     * Same computation as getTodayTimes() but for the day in cal; the UTC offset is still taken at
     * the current instant, not at cal's date.
     */
    private DayTimes getTodayTimes(Calendar cal) {
        double latitude = UserDataPreferences.getLatitude(this);
        double longitude = UserDataPreferences.getLongtitude(this);
        int altitude = UserDataPreferences.getAltitude(this);

        TimeZone tz=TimeZone.getDefault();
        Date now = new Date();
        double offsetFromUtc = tz.getOffset(now.getTime())/3600000.0;

        CalculatePrayerTimes calcul = new CalculatePrayerTimes();
        calcul.setTimeFormat(1);
        calcul.setAsrJuristic(0);
        calcul.setAdjustHighLats(3);
        int[] mTune = {0,0,0,0,0,0,0};
        calcul.tune(mTune);
        City city = new ConnexionBD(this).getCity(latitude, longitude, 0.1);
        List<String> prayerTimes = calcul.getPrayerTimes(this,cal,city.getCountryCode(),city.getName(),latitude,longitude,altitude,offsetFromUtc,0,"en", UserDataPreferences.getTawqeetSemester(this));
        DayTimes dayTimes = new DayTimes();
        dayTimes.setFajr(prayerTimes.get(0));
        dayTimes.setShorouq(prayerTimes.get(1));
        dayTimes.setDuhur(prayerTimes.get(2));
        dayTimes.setAsr(prayerTimes.get(3));
        dayTimes.setMaghrib(prayerTimes.get(5));
        dayTimes.setIsha(prayerTimes.get(6));
        return dayTimes;
    }

    /**
     * Splits a time like "5:12 pm" into {"5", "12", "pm"}: text before the first space is split on
     * ':' and text after it is kept whole. A time without a space makes indexOf return -1 and
     * substring throw.
     */
    private String[] getTimeStrArray(String time) {
        String[] result = new String[3]; // 0:HH, 1:mm, 2:am/pm
        String timeNum = time.substring(0, time.indexOf(" "));
        String timeVal = time.substring(time.indexOf(" ")+1);

        String[] tParts = timeNum.split(":");
        result[0] = tParts[0];
        result[1] = tParts[1];
        result[2] = timeVal;

        return result;
    }

    /**
     * Returns 2 to 5 for the first interval (fajr to duhur, duhur to asr, asr to maghrib, maghrib
     * to isha) that holds hour:mins and sets nextSalahArr to that prayer; otherwise it keeps 1 and
     * fajr. With times 5:10 am, 12:20 pm, 3:45 pm, 6:30 pm and 8:00 pm, 14:05 gives 3, while 20:00
     * and 3:00 both give 1.
     */
    private int getNextSalah(int hour, int mins) {
        int result = 1;

        String[] fajr, duhur, asr, maghrib, ishaa;
        fajr = getTimeStrArray(todayTimes.getFajr());
        duhur = getTimeStrArray(todayTimes.getDuhur());
        asr = getTimeStrArray(todayTimes.getAsr());
        maghrib = getTimeStrArray(todayTimes.getMaghrib());
        ishaa = getTimeStrArray(todayTimes.getIsha());
        int prevTmpHour, prevTmpMins;
        int tmpHour, tmpMins;
        nextSalahArr = fajr;
        // Converts to a 24-hour clock: pm adds 12 unless the hour is 12, so 3:45 pm becomes 15:45
        // and 12:20 pm stays 12:20; the same rule repeats for each prayer below.
        if(fajr[2].equalsIgnoreCase("pm") && !fajr[0].equalsIgnoreCase("12")) {
            tmpHour = Integer.parseInt(fajr[0]) + 12;
        } else
            tmpHour = Integer.parseInt(fajr[0]);
        int prevFajrHour = tmpHour;
        tmpMins = Integer.parseInt(fajr[1]);
        int prevFajrMins = tmpMins;

        if(duhur[2].equalsIgnoreCase("pm") && !duhur[0].equalsIgnoreCase("12")) {
            tmpHour = Integer.parseInt(duhur[0]) + 12;
        } else
            tmpHour = Integer.parseInt(duhur[0]);
        prevTmpHour = tmpHour;
        tmpMins = Integer.parseInt(duhur[1]);
        prevTmpMins = tmpMins;

        // Shorouq is never parsed, so it is never a candidate for the next prayer.
        if(isBetween(hour, mins, prevFajrHour, prevFajrMins, tmpHour, tmpMins)) {
            result = 2;
            nextSalahArr = duhur;
        } else {
            if(asr[2].equalsIgnoreCase("pm") && !asr[0].equalsIgnoreCase("12")) {
                tmpHour = Integer.parseInt(asr[0]) + 12;
            } else
                tmpHour = Integer.parseInt(asr[0]);
            tmpMins = Integer.parseInt(asr[1]);

            if(isBetween(hour, mins, prevTmpHour, prevTmpMins, tmpHour, tmpMins)) {
                result = 3;
                nextSalahArr = asr;
            } else {
                // Each else branch shifts the window one prayer later, making the right edge just
                // tested the new left edge.
                prevTmpHour = tmpHour;
                prevTmpMins = tmpMins;
                if(maghrib[2].equalsIgnoreCase("pm") && !maghrib[0].equalsIgnoreCase("12")) {
                    tmpHour = Integer.parseInt(maghrib[0]) + 12;
                } else
                    tmpHour = Integer.parseInt(maghrib[0]);
                tmpMins = Integer.parseInt(maghrib[1]);

                if(isBetween(hour, mins, prevTmpHour, prevTmpMins, tmpHour, tmpMins)) {
                    result = 4;
                    nextSalahArr = maghrib;
                } else {
                    prevTmpHour = tmpHour;
                    prevTmpMins = tmpMins;
                    if(ishaa[2].equalsIgnoreCase("pm") && !ishaa[0].equalsIgnoreCase("12")) {
                        tmpHour = Integer.parseInt(ishaa[0]) + 12;
                    } else
                        tmpHour = Integer.parseInt(ishaa[0]);
                    tmpMins = Integer.parseInt(ishaa[1]);

                    if(isBetween(hour, mins, prevTmpHour, prevTmpMins, tmpHour, tmpMins)) {
                        result = 5;
                        nextSalahArr = ishaa;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Moves to the prayer after the one that just fired, wrapping 5 to 1, and loads its time into
     * nextSalahArr for the notifyAtTime call that follows.
     */
    public void setNextSalahAfterNotification() {
        nextSalah++;
        if(nextSalah == 6)
            nextSalah = 1;
        switch (nextSalah) {
            case 1: {
                // Wrapping to fajr recomputes times for tomorrow and replaces todayTimes, so later
                // cases 2 to 5 read that day's values.
                GregorianCalendar gCal = new GregorianCalendar();
                gCal.add(Calendar.DATE, 1);
                todayTimes = getTodayTimes(gCal);
                nextSalahArr = getTimeStrArray(todayTimes.getFajr());
                break;
            }
            case 2:
                nextSalahArr = getTimeStrArray(todayTimes.getDuhur());
                break;
            case 3:
                nextSalahArr = getTimeStrArray(todayTimes.getAsr());
                break;
            case 4:
                nextSalahArr = getTimeStrArray(todayTimes.getMaghrib());
                break;
            case 5:
                nextSalahArr = getTimeStrArray(todayTimes.getIsha());
                break;
        }
    }

    /**
     * True only when hour:mins is at or after the left time and strictly before the right time,
     * to the minute, so at a prayer's own minute the following prayer is next. For example, 13:30
     * and 12:10 lie between 12:10 and 15:45, but 15:45 does not.
     */
    private boolean isBetween(int hour, int mins, int leftSalahHour, int leftSalahMin, int rightSalahHour, int rightSalahMin) {
        boolean result = true;
        if(hour>leftSalahHour && hour<rightSalahHour)
            result = true;
        else if(hour==leftSalahHour) {
            if(mins >= leftSalahMin)
                result = true;
            else
                result = false;
        } else if(hour==rightSalahHour) {
            if(mins < rightSalahMin)
                result = true;
            else
                result = false;
        } else
            result = false;

        return result;
    }

    /**
     * Schedules a single wake-up alarm at the time in nextSalahArr, so nextSalahArr must already
     * be set. Index 1 asked for after noon (fajr following ishaa) is moved to tomorrow; before dawn
     * it is today's fajr.
     */
    public void notifyAtTime() {
        Log.d("hayneee", "NextSalah: " + nextSalah);
        Log.d("hayneee", "NextSalahArr: " + Arrays.toString(nextSalahArr));
        GregorianCalendar cal = new GregorianCalendar();
        Log.d("hayneee", "cal: " + cal.toString());
        if(nextSalah == 1 && cal.get(Calendar.HOUR_OF_DAY) >= 12)
            cal.add(Calendar.DATE, 1);
        // Hour uses the same pm rule as getNextSalah; milliseconds keep the current clock's value,
        // since only the second is set.
        cal.set(Calendar.HOUR_OF_DAY, (nextSalahArr[2].equalsIgnoreCase("pm") && !nextSalahArr[0].equalsIgnoreCase("12")) ? Integer.parseInt(nextSalahArr[0])+12 : Integer.parseInt(nextSalahArr[0]));
        cal.set(Calendar.MINUTE, Integer.parseInt(nextSalahArr[1]));
        cal.set(Calendar.SECOND, 1);
        Log.d("hayneee", "cal: " + cal.toString());


        Intent notificationIntent = new Intent(this, AlarmReceiver.class);
        notificationIntent.putExtra("TickerTitle", getNotificationTxt());

        // Request code 0 and the same target give the same PendingIntent on each call;
        // FLAG_UPDATE_CURRENT swaps in the new title and cancel drops the alarm already set for
        // it, so only one stays pending.
        PendingIntent broadcast = PendingIntent.getBroadcast(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.cancel(broadcast);
        // Milliseconds from the target to now, negative while the target is ahead; it is only
        // logged.
        long remain = System.currentTimeMillis() - cal.getTimeInMillis();
        Log.d("hayneee", "remain: " + remain);
        // RTC_WAKEUP wakes the device at that wall-clock time; a time already past fires at once.
        alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), broadcast);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Picks the notification title for nextSalah, one fixed string per value 1 to 5; any other
     * value keeps the initial string, the same one as for 1.
     */
    private String getNotificationTxt() {
        String txt = "صلاة الفجر";
        switch (nextSalah) {
            case 1:
                txt = "صلاة الفجر";
                break;
            case 2:
                txt = "صلاة الظهر";
                break;
            case 3:
                txt = "صلاة العصر";
                break;
            case 4:
                txt = "صلاة المغرب";
                break;
            case 5:
                txt = "صلاة العشاء";
                break;
        }
        return txt;
    }
}
