/*
 * Shows today's prayer times for a latitude, longitude and altitude, using the values stored in
 * UserDataPreferences unless a GPS fix has been kept in the location field. onStart runs
 * UIUpdateTask, which computes the times off the UI thread and then fills the six fields. onResume
 * starts GPS updates, and the listener keeps the fix, saves it through ReusableMethods and stops
 * listening. It does not recalculate, so a fix that arrives after the task has run is used only at
 * the next onStart. A menu icon opens a one-item popup that flips the salah_notification
 * preference.
 */
package com.lanvenor.muslimapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.ListPopupWindow;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvenor.muslimapp.utils.ReusableMethods;
import com.lanvenor.muslimapp.utils.UserDataPreferences;
import com.melvenor.salatuk.models.City;
import com.melvenor.salatuk.prayertimes.CalculatePrayerTimes;
import com.melvenor.salatuk.util.ConnexionBD;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class AwqatActivity2 extends Activity {

    private TextView fajrTxt;
    private TextView shoroqTxt;
    private TextView duhurTxt;
    private TextView asrTxt;
    private TextView maghribTxt;
    private TextView ishaTxt;

    private LocationManager mLocationManager;

    /**
     * Latest GPS fix, null until the listener receives one. doInBackground prefers it to the
     * stored coordinates, and onPause checks it.
     */
    private Location location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_awqat);
        mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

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

        final ImageView menuImage = (ImageView) findViewById(R.id.notification_switch);
        menuImage
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Read on each tap, so the label matches the current value. A missing key
                        // counts as notifications on, because the default is true.
                        SharedPreferences preferences = getSharedPreferences(
                                "MuslimPrefs", Activity.MODE_PRIVATE);
                        final SharedPreferences.Editor editor = preferences.edit();
                        final boolean isNotify = preferences.getBoolean("salah_notification", true);

                        String notificationText;

                        // The single item offers the action opposite to the current state.
                        if (isNotify) {
                            notificationText = "إيقاف التنبيه";
                        } else {
                            notificationText = "تشغيل التنبيه";
                        }

                        final ListPopupWindow popup = new ListPopupWindow(AwqatActivity2.this);
                        String[] mData = new String[]{notificationText};
                        popup.setAdapter(new ArrayAdapter<>(
                                AwqatActivity2.this, android.R.layout.simple_list_item_1, mData));
                        popup.setAnchorView(menuImage);
                        // The width is in pixels.
                        popup.setWidth(300);
                        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                        popup.setModal(true);
                        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Writes the negation of the value read when the popup opened.
                                // commit writes synchronously before the popup closes.
                                editor.putBoolean("salah_notification", !isNotify)
                                        .commit();
                                popup.dismiss();
                            }
                        });
                        popup.show();
                    }
                });
    }

    @Override
    protected void onStart() {
        super.onStart();
        updateUI();
    }

    @Override
    public void onResume() {
        super.onResume();
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        registerLocation();
    }

    /**
     * Removes updates only while location is still null. When a fix arrives, the listener removes
     * them itself.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (location == null) {
            unregisterLocation();
        }
    }

    /**
     * Up to API 12, plain execute() is used. Later versions get an explicit thread pool, so this
     * task is not queued behind other tasks on the default serial executor.
     */
    private void updateUI() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
            new UIUpdateTask().execute();
        } else {
            new UIUpdateTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Shows the dialog in onPreExecute, computes the times in doInBackground, then fills the
     * fields and closes the dialog in onPostExecute. Only the middle step runs off the UI thread.
     */
    class UIUpdateTask extends AsyncTask<Void, Void, List<String>> {

        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(AwqatActivity2.this);
            String msgTxt = getString(R.string.calculating_salah);

            dialog.setMessage(msgTxt);

            // The dialog appears after 250 ms, and only if it is not already showing.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dialog != null && !dialog.isShowing()) {
                        dialog.show();
                    }
                }
            }, 250);

        }

        @Override
        protected List<String> doInBackground(Void... voids) {

            // The stored coordinates are the default. A kept fix replaces all three, with altitude
            // cut to a whole number of meters.
            double latitude = UserDataPreferences.getLatitude(AwqatActivity2.this);
            double longitude = UserDataPreferences.getLongtitude(AwqatActivity2.this);
            int altitude = UserDataPreferences.getAltitude(AwqatActivity2.this);
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                altitude = (int) location.getAltitude();
            }

            TimeZone timezone = TimeZone.getDefault();
            Date now = new Date();

            // Zone offset in hours at this moment, including daylight saving. For example,
            // 19800000 ms gives 5.5.
            double offset = (double) timezone.getOffset(now.getTime()) / (60 * 60 * 1000);

            CalculatePrayerTimes prayerTimes = new CalculatePrayerTimes();

            prayerTimes.setTimeFormat(1);
            prayerTimes.setAsrJuristic(0);
            prayerTimes.setAdjustHighLats(3);
            int[] offsets = {0, 0, 0, 0, 0, 0, 0};
            prayerTimes.tune(offsets);

            Calendar cal = Calendar.getInstance();
            cal.setTime(now);

            ConnexionBD db = new ConnexionBD(AwqatActivity2.this);
            // Looks up the city record for these coordinates. Its country code and name are passed
            // to the calculation along with them.
            City city = db.getCity(latitude, longitude, 0.1);
            List<String> times = prayerTimes.getPrayerTimes(AwqatActivity2.this, cal, city.getCountryCode(), city.getName(),
                    latitude, longitude, altitude, offset, 0, "en",
					UserDataPreferences.getTawqeetSemester(AwqatActivity2.this));


            return times;
        }

        @Override
        protected void onPostExecute(List<String> times) {
            super.onPostExecute(times);
            // Any failure while filling the fields, such as a null list or one with fewer than
            // seven entries, is printed rather than thrown, and the finally block still closes the
            // dialog.
            try {
                fajrTxt.setText(times.get(0));
                shoroqTxt.setText(times.get(1));
                duhurTxt.setText(times.get(2));
                asrTxt.setText(times.get(3));
                // Maghrib comes from entry 5 and Isha from entry 6, so entry 4 is not displayed.
                maghribTxt.setText(times.get(5));
                ishaTxt.setText(times.get(6));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null && dialog.isShowing())
                            dialog.dismiss();

                        // Once the dialog is gone, the same immersive flags as in onResume are set
                        // again.
                        getWindow()
                                .getDecorView()
                                .setSystemUiVisibility(
                                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                    }
                }, 250);
            }
        }
    }

    /**
     * Requests GPS updates with zero minimum time and distance, so every fix is delivered until
     * unregisterLocation runs. Nothing is requested if no manager was obtained.
     */
    private void registerLocation() {
        if (mLocationManager != null)
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener);

    }

    private void unregisterLocation() {
        if (mLocationManager != null)
            mLocationManager.removeUpdates(mLocationListener);
    }

    /**
     * Keeps the first fix of each registration: it stores the fix, saves it, then removes the
     * updates. It does not start a new calculation.
     */
    private LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            AwqatActivity2.this.location = location;
            ReusableMethods.setLastLocationInPreference(AwqatActivity2.this, location);
            unregisterLocation();
        }
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
        @Override
        public void onProviderEnabled(String provider) {
        }
        @Override
        public void onProviderDisabled(String provider) {
        }
    };
}
