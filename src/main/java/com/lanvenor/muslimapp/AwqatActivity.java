/*
 * Shows today's six prayer times computed from the device location. onCreate applies the font to
 * the titles and time fields, then setTimes starts location updates through initLocation. Each fix
 * that reaches MyLocationListner recomputes all six fields in calculateTimes, so the times refresh
 * as updates arrive. The listener's ProgressDialog is shown while waiting and closed after a fix,
 * and onDestroy removes the updates. getTimesFromDB fills the same fields from a stored row keyed
 * by month and day.
 */
package com.lanvenor.muslimapp;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvenor.muslimapp.awqat.PrayTimes;
import com.lanvenor.muslimapp.database.MuslimDatabase;
import com.lanvenor.muslimapp.database.model.DayTimes;
import com.lanvenor.muslimapp.utils.ReusableMethods;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class AwqatActivity extends Activity {

    private TextView fajrTxt;
    private TextView shoroqTxt;
    private TextView duhurTxt;
    private TextView asrTxt;
    private TextView maghribTxt;
    private TextView ishaTxt;

    private LocationManager locationManager;
    /**
     * Assigned in every branch of initLocation, so once onCreate has run, onDestroy has a listener
     * to remove.
     */
    private MyLocationListner listner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_awqat);

        ReusableMethods.setTypeFace(this,
                (TextView) findViewById(R.id.title_text));
        ReusableMethods.setTypeFace(this,
                (TextView) findViewById(R.id.fajr_title));
        ReusableMethods.setTypeFace(this,
                (TextView) findViewById(R.id.shoroq_title));
        ReusableMethods.setTypeFace(this,
                (TextView) findViewById(R.id.duhur_title));
        ReusableMethods.setTypeFace(this,
                (TextView) findViewById(R.id.asr_title));
        ReusableMethods.setTypeFace(this,
                (TextView) findViewById(R.id.maghrib_title));
        ReusableMethods.setTypeFace(this,
                (TextView) findViewById(R.id.isha_title));
        fajrTxt = (TextView) findViewById(R.id.fajr_time);
        shoroqTxt = (TextView) findViewById(R.id.shoroq_time);
        duhurTxt = (TextView) findViewById(R.id.duhur_time);
        asrTxt = (TextView) findViewById(R.id.asr_time);
        maghribTxt = (TextView) findViewById(R.id.maghrib_time);
        ishaTxt = (TextView) findViewById(R.id.isha_time);

        ReusableMethods.setTypeFace(this, fajrTxt);
        ReusableMethods.setTypeFace(this, shoroqTxt);
        ReusableMethods.setTypeFace(this, duhurTxt);
        ReusableMethods.setTypeFace(this, asrTxt);
        ReusableMethods.setTypeFace(this, maghribTxt);
        ReusableMethods.setTypeFace(this, ishaTxt);

        setTimes();
    }

    /**
     * Hides the navigation bar and lays the content out behind it. With the sticky immersive flag,
     * bars revealed by a swipe hide again on their own.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onResume() {
        super.onResume();
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE

                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION

                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION

                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The updates asked for in onCreate end with the screen.
        locationManager.removeUpdates(listner);
    }

    private void setTimes() {

        ReusableMethods.getUserCountry(this);
        initLocation();

    }

    /**
     * Builds a zero-padded month/day key and shows the first row that getDayTimes returns for it.
     * Calendar months start at 0, hence the +1; for example, 5 March gives "03/05".
     */
    private void getTimesFromDB() {

        Calendar c = Calendar.getInstance();
        int day = c.get(Calendar.DAY_OF_MONTH);
        int month = c.get(Calendar.MONTH) + 1;
        String dayStr = day + "";
        String monthStr = month + "";
        if (day < 10)
            dayStr = "0" + day;
        if (month < 10)
            monthStr = "0" + month;

        String date = monthStr + "/" + dayStr;
        Log.d("hayneee", "date: " + date);
        MuslimDatabase db = new MuslimDatabase(this);
        DayTimes times = db.getDayTimes(date).get(0);

        fajrTxt.setText(times.getFajr());
        duhurTxt.setText(times.getDuhur());
        asrTxt.setText(times.getAsr());
        maghribTxt.setText(times.getMaghrib());
        ishaTxt.setText(times.getIsha());
        shoroqTxt.setText(times.getShorouq());
    }

    /**
     * Takes longitude first, but getPrayerTimes receives latitude before longitude, so the order
     * is swapped on the way in. Keep both orders in step if either one changes.
     */
    private void calculateTimes(double longtitude, double latitude) {

        TimeZone tz = Calendar.getInstance().getTimeZone();
        // Offset of the default zone at this moment, in hours, so daylight saving is included. For
        // example, 19800000 ms divided by 3600000 gives 5.5.
        double timeZone = (double) tz.getOffset(Calendar.getInstance()
                .getTimeInMillis()) / (60 * 60 * 1000);

        PrayTimes prayers = new PrayTimes();
        prayers.setTimeFormat(prayers.Time12);
        prayers.setCalcMethod(prayers.Makkah);
        prayers.setAsrJuristic(prayers.Shafii);
        prayers.setAdjustHighLats(prayers.AngleBased);
        // One zero per entry, so none of the computed times is shifted.
        int[] offsets = {0, 0, 0, 0, 0, 0, 0};
        prayers.tune(offsets);
        Date now = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(now);
        ArrayList<String> prayerTimes = prayers.getPrayerTimes(cal, latitude,
                longtitude, timeZone);
        // Entries 0 to 4 fill Fajr through Maghrib in order, and Isha is read from entry 6.
        fajrTxt.setText(prayerTimes.get(0));
        shoroqTxt.setText(prayerTimes.get(1));
        duhurTxt.setText(prayerTimes.get(2));
        asrTxt.setText(prayerTimes.get(3));
        maghribTxt.setText(prayerTimes.get(4));
        ishaTxt.setText(prayerTimes.get(6));
    }

    // location manager
    private void initLocation() {

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // GPS is preferred and the network provider is the fallback. Both requests use a minimum
        // interval of 10000 ms and a minimum distance of 100 m.
        if (locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER)) {

            listner = new MyLocationListner(true);
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, 10000, 100, listner);
        } else if (locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {

            listner = new MyLocationListner(true);
            locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER, 10000, 100, listner);
        } else {

            // With neither provider on, the user is asked to enable GPS, and updates are still
            // requested from GPS so that times appear once it is turned on. No dialog is scheduled
            // here; onProviderEnabled shows it later.
            listner = new MyLocationListner(false);
            String msg = "Please Enable GPS";
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, 10000, 100, listner);
        }
    }

    /**
     * Owns the progress dialog for the whole lookup: shown while waiting for a fix and dismissed
     * after one arrives.
     */
    class MyLocationListner implements LocationListener {

        ProgressDialog dialog;

        public MyLocationListner(boolean show) {

            dialog = new ProgressDialog(AwqatActivity.this);
            String msgTxt = "calculating...";
            dialog.setMessage(msgTxt);

            if (show) {
                // Showing waits 250 ms and is skipped if the dialog is already up.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null && !dialog.isShowing())
                            dialog.show();
                    }

                }, 250);
            }

        }

        @Override
        public void onLocationChanged(Location location) {

            double longtitude = location.getLongitude();
            double lattitude = location.getLatitude();
            calculateTimes(longtitude, lattitude);
            // Dismissal uses the same 250 ms delay as the show, which was posted earlier. A fix
            // that arrives at once therefore still finds the dialog shown and closes it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                }

            }, 250);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        /**
         * Shows the dialog when a provider comes on. This covers the no-provider branch of
         * initLocation, where the constructor did not schedule it.
         */
        @Override
        public void onProviderEnabled(String provider) {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dialog != null && !dialog.isShowing())
                        dialog.show();
                }

            }, 250);
        }

        /**
         * Closes the dialog when a provider is switched off, so it is not left up while that
         * provider is off.
         */
        @Override
        public void onProviderDisabled(String provider) {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                }

            }, 250);
        }
    }

}
