/*
 * Reads one day's prayer times for Amman from a bundled SQLite database and returns them as
 * display strings. The constructor opens the database through getDB, which retries when opening
 * fails. getPrayerTimeForAmman reopens the handle if it is closed, queries today's row by month
 * and day, passes each time through the hour-shifting converter, and closes the connection again.
 */
package com.melvenor.salatuk.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class AmmanSQLiteAssetHelper extends SQLiteAssetHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DB_NAME = "prayerTimes";
    /**
     * Retry counter for getDB; being static, it is shared by every instance of this class.
     */
    public static int nbrTry = 0;
    private SQLiteDatabase DB;
    private Context context;
    public AmmanSQLiteAssetHelper(Context context) {
        super(context, DB_NAME, null, DATABASE_VERSION);
        this.context = context;
        if (DB == null || !DB.isOpen()) {
            getDB();
        }
    }

    /**
     * Opens the database recursively: starting from nbrTry 0, a persistent failure makes five
     * attempts before nbrTry is reset to 0, and DB keeps its old value, possibly null.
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
     * @param tawqeet
     *         selected tawqeet for Amman
     * @return ArrayList<String> list of prayer times
     */
    public synchronized ArrayList<String> getPrayerTimeForAmman(int tawqeet) {
        // Locale.US keeps the formatted key in ASCII digits; 7 March gives "03/07".
        SimpleDateFormat format = new SimpleDateFormat("MM/dd", Locale.US);
        String day = format.format(Calendar.getInstance().getTime());
        Cursor c = null;
        ArrayList<String> items = new ArrayList<String>();
        String selectQuery = "SELECT fajr,shorouq,dhuhr,asr ,maghreb,ishaa FROM prayers  where  pDate ='" + day + "'";
        // Each call closes the helper at its end, so every later call reopens it here.
        if (DB == null || !DB.isOpen()) {
            getDB();
        }
        try {
            c = DB.rawQuery(selectQuery, null);
            // No row for today leaves the list empty, and a thrown exception returns whatever
            // entries were already added.
            if (c.moveToFirst()) {

                // Seven entries come from six columns: index 4 is read twice, so entries 4 and 5
                // hold the same converted time.
                items.add(getModifiedStringForSalahTimeBaseOnTimzeZone(c.getString(0), tawqeet));
                items.add(getModifiedStringForSalahTimeBaseOnTimzeZone(c.getString(1), tawqeet));
                items.add(getModifiedStringForSalahTimeBaseOnTimzeZone(c.getString(2), tawqeet));
                items.add(getModifiedStringForSalahTimeBaseOnTimzeZone(c.getString(3), tawqeet));
                items.add(getModifiedStringForSalahTimeBaseOnTimzeZone(c.getString(4), tawqeet));
                items.add(getModifiedStringForSalahTimeBaseOnTimzeZone(c.getString(4), tawqeet));
                items.add(getModifiedStringForSalahTimeBaseOnTimzeZone(c.getString(5), tawqeet));
            }
            c.close();
            close();
        } catch (Exception e) {
            if (c != null) c.close();
            if (DB != null && DB.isOpen()) close();
        }
        return items;
    }


    /**
     * @return time prayer in 12 system
     */
    private static String getModifiedStringForSalahTimeBaseOnTimzeZone(String time, int timezone) {
        if (timezone == 2) {
            int indexOfColon = time.indexOf(":");
            String hour = time.substring(0, indexOfColon);
            switch (Integer.parseInt(hour)) {
                case 1:
                    hour = "12";
                    time = hour + time.substring(indexOfColon);
                    break;
                case 2:
                    hour = "1";
                    time = hour + time.substring(indexOfColon);
                    break;
                case 3:
                    hour = "2";
                    time = hour + time.substring(indexOfColon);
                    break;
                case 4:
                    hour = "3";
                    time = hour + time.substring(indexOfColon);
                    break;
                case 5:
                    hour = "4";
                    time = hour + time.substring(indexOfColon);
                    break;
                case 6:
                    hour = "5";
                    time = hour + time.substring(indexOfColon);
                    break;
                case 7:
                    hour = "6";
                    time = hour + time.substring(indexOfColon);
                    break;
                case 8:
                    hour = "7";
                    time = hour + time.substring(indexOfColon);
                    break;
                case 9:
                    hour = "8";
                    time = hour + time.substring(indexOfColon);
                    break;
                case 10:
                    hour = "9";
                    time = hour + time.substring(indexOfColon);
                    break;
                case 11:
                    hour = "10";
                    time = hour + time.substring(indexOfColon);
                    break;
                case 12:
                    hour = "11";
                    time = hour + time.substring(indexOfColon);
                    time = time.replace("PM", "AM");
                    break;
            }
        }


        return time;
    }

    /**
     * Closes the handle and the helper only when DB is open, so repeated calls after a close do
     * nothing.
     */
    @Override
    public synchronized void close() {
        if (DB != null && DB.isOpen()) {
            DB.close();
            super.close();
        }
    }
}
