/*
 * Reads and updates an SQLite database through DatabaseHelper: titles, the entries under a title,
 * favourite entries and stored prayer times per date. Every method builds its own DatabaseHelper
 * and calls createDatabase, openDataBase and getReadableDatabase in that order. It then copies
 * cursor rows into model objects and closes cursor, database and helper in finally, so no
 * connection outlives a call. Readers return null on any exception and an empty list when nothing
 * matches; changeFavourite returns false on exception.
 */
package com.lanvenor.muslimapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanvenor.muslimapp.database.model.DayTimes;
import com.lanvenor.muslimapp.database.model.DoaaDesc;
import com.lanvenor.muslimapp.database.model.DoaaTitle;

import java.util.ArrayList;

public class MuslimDatabase {
    private Context mContext;
    /**
     * Table of titles read by getAllTitles; each row gives an integer _id and a title string.
     */
    public static final String TITLES_TABLE_NAME = "doaaName";
    public static final String TITLES_ID_COLUMN = "_id";
    public static final String TITLES_TITLE_COLUMN = "title";

    /**
     * Table of entries, each linked to a title through doaaNameID and flagged by the integer
     * favorite column, where only 1 counts as favourite.
     */
    public static final String DOAA_TABLE_NAME = "doaaDesc";
    public static final String DOAA_ID_COLUMN = "_id";
    public static final String DOAA_TITLE_COLUMN = "title";
    public static final String DOAA_TEXT_COLUMN = "text";
    public static final String DOAA_HEADER_COLUMN = "textHeader";
    public static final String DOAA_TITLE_ID_COLUMN = "doaaNameID";
    public static final String DOAA_FAVOURITE_COLUMN = "favorite";

    /**
     * Table of prayer times keyed by the text column pDate, with one text column per time; only
     * getDayTimes reads it.
     */
    public static final String PRAYERS_TABLE_NAME = "prayerTimes";
    public static final String PRAYERS_DATE_COLUMN = "pDate";
    public static final String PRAYERS_FAJR_COLUMN = "fajr";
    public static final String PRAYERS_SHOROUQ_COLUMN = "shorouq";
    public static final String PRAYERS_DUHUR_COLUMN = "dhuhr";
    public static final String PRAYERS_ASR_COLUMN = "asr";
    public static final String PRAYERS_MAGHRIB_COLUMN = "maghreb";
    public static final String PRAYERS_ISHA_COLUMN = "ishaa";

    public MuslimDatabase(Context context) {
        mContext = context;
    }

    /**
     * Returns every title row except _id 8, sorted by _id ascending, or null when opening or
     * querying throws; an empty table gives an empty list, not null.
     */
    public ArrayList<DoaaTitle> getAllTitles() {
        ArrayList<DoaaTitle> list = new ArrayList<DoaaTitle>();
        DatabaseHelper dbHelper = new DatabaseHelper(mContext);
        Cursor cur = null;
        SQLiteDatabase db = null;
        try {
            dbHelper.createDatabase();
            dbHelper.openDataBase();
            db = dbHelper.getReadableDatabase();
            cur = db.query(TITLES_TABLE_NAME, null, TITLES_ID_COLUMN + "<>8", null, null, null, TITLES_ID_COLUMN);
            while(cur.moveToNext()) {
                DoaaTitle dTitle = new DoaaTitle();
                dTitle.setId(cur.getInt(cur.getColumnIndex(TITLES_ID_COLUMN)));
                dTitle.setTitle(cur.getString(cur.getColumnIndex(TITLES_TITLE_COLUMN)));
                list.add(dTitle);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // finally still runs before this null is returned, so the cursor, database and helper
            // are closed on the failure path too.
            return null;
        } finally {
            // Closes in reverse order of opening; cur and db stay null if an earlier step threw,
            // hence the checks, while dbHelper always exists by this point.
            if(cur != null)
                cur.close();
            if(db != null)
                db.close();
            dbHelper.close();
        }
        return list;
    }

    /**
     * Returns the entries whose doaaNameID equals id, sorted by _id, with the favourite flag
     * decoded; an id with no rows gives an empty list, and any exception gives null.
     */
    public ArrayList<DoaaDesc> getDoaasById(int id) {
        ArrayList<DoaaDesc> list = new ArrayList<DoaaDesc>();
        DatabaseHelper dbHelper = new DatabaseHelper(mContext);

        Cursor cur = null;
        SQLiteDatabase db = null;
        try {
            dbHelper.createDatabase();
            dbHelper.openDataBase();
            db = dbHelper.getReadableDatabase();
            // id is an int, so concatenating it yields a plain numeric clause such as
            // doaaNameID=3.
            String selection = DOAA_TITLE_ID_COLUMN+"="+id;
            cur = db.query(DOAA_TABLE_NAME, null, selection, null, null, null, DOAA_ID_COLUMN);
            while(cur.moveToNext()) {
                DoaaDesc dDesc = new DoaaDesc();
                dDesc.setId(cur.getInt(cur.getColumnIndex(DOAA_ID_COLUMN)));
                dDesc.setTitle(cur.getString(cur.getColumnIndex(DOAA_TITLE_COLUMN)));
                dDesc.setText(cur.getString(cur.getColumnIndex(DOAA_TEXT_COLUMN)));
                dDesc.setTextHeader(cur.getString(cur.getColumnIndex(DOAA_HEADER_COLUMN)));
                dDesc.setTitleId(cur.getInt(cur.getColumnIndex(DOAA_TITLE_ID_COLUMN)));
                // Only a stored 1 becomes true; 0 or 2 both give false.
                dDesc.setIsFavourite(cur.getInt(cur.getColumnIndex(DOAA_FAVOURITE_COLUMN))==1);
                list.add(dDesc);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if(cur != null)
                cur.close();
            if(db != null)
                db.close();
            dbHelper.close();
        }
        return list;
    }

    /**
     * Same row mapping as getDoaasById, but across all titles, keeping only rows whose favorite
     * column equals 1, sorted by _id.
     */
    public ArrayList<DoaaDesc> getFavDoaas() {
        ArrayList<DoaaDesc> list = new ArrayList<DoaaDesc>();
        DatabaseHelper dbHelper = new DatabaseHelper(mContext);

        Cursor cur = null;
        SQLiteDatabase db = null;
        try {
            dbHelper.createDatabase();
            dbHelper.openDataBase();
            db = dbHelper.getReadableDatabase();
            String selection = DOAA_FAVOURITE_COLUMN+"=1";
            cur = db.query(DOAA_TABLE_NAME, null, selection, null, null, null, DOAA_ID_COLUMN);
            while(cur.moveToNext()) {
                DoaaDesc dDesc = new DoaaDesc();
                dDesc.setId(cur.getInt(cur.getColumnIndex(DOAA_ID_COLUMN)));
                dDesc.setTitle(cur.getString(cur.getColumnIndex(DOAA_TITLE_COLUMN)));
                dDesc.setText(cur.getString(cur.getColumnIndex(DOAA_TEXT_COLUMN)));
                dDesc.setTextHeader(cur.getString(cur.getColumnIndex(DOAA_HEADER_COLUMN)));
                dDesc.setTitleId(cur.getInt(cur.getColumnIndex(DOAA_TITLE_ID_COLUMN)));
                dDesc.setIsFavourite(cur.getInt(cur.getColumnIndex(DOAA_FAVOURITE_COLUMN))==1);
                list.add(dDesc);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if(cur != null)
                cur.close();
            if(db != null)
                db.close();
            dbHelper.close();
        }
        return list;
    }

    /**
     * Returns the prayer-time rows whose pDate matches date, or null on any exception; no ORDER BY
     * is given, so several matches come back in whatever order SQLite yields.
     */
    public ArrayList<DayTimes> getDayTimes(String date) {

        ArrayList<DayTimes> list = new ArrayList<DayTimes>();
        DatabaseHelper dbHelper = new DatabaseHelper(mContext);

        Cursor cur = null;
        SQLiteDatabase db = null;
        try {
            dbHelper.createDatabase();
            dbHelper.openDataBase();
            db = dbHelper.getReadableDatabase();
            // date is bound as a LIKE pattern, so SQLite treats any % or _ inside it as wildcards
            // and compares ASCII letters without regard to case.
            String selection = PRAYERS_DATE_COLUMN+" like ?";
            cur = db.query(PRAYERS_TABLE_NAME, null, selection, new String[]{date}, null, null, null);
            while(cur.moveToNext()) {
                DayTimes dTimes = new DayTimes();
                // The date is copied from the argument, not read from the row, so a wildcard match
                // reports the pattern itself.
                dTimes.setDate(date);
                dTimes.setFajr(cur.getString(cur.getColumnIndex(PRAYERS_FAJR_COLUMN)));
                dTimes.setShorouq(cur.getString(cur.getColumnIndex(PRAYERS_SHOROUQ_COLUMN)));
                dTimes.setDuhur(cur.getString(cur.getColumnIndex(PRAYERS_DUHUR_COLUMN)));
                dTimes.setAsr(cur.getString(cur.getColumnIndex(PRAYERS_ASR_COLUMN)));
                dTimes.setMaghrib(cur.getString(cur.getColumnIndex(PRAYERS_MAGHRIB_COLUMN)));
                dTimes.setIsha(cur.getString(cur.getColumnIndex(PRAYERS_ISHA_COLUMN)));
                list.add(dTimes);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if(cur != null)
                cur.close();
            if(db != null)
                db.close();
            dbHelper.close();
        }
        return list;
    }

    /**
     * Sets the favorite column of the entry with _id id to 1 or 0 and returns true unless an
     * exception is thrown; the row count from update is ignored, so an id with no row still
     * returns true.
     */
    public boolean changeFavourite(int id, boolean value) {
        DatabaseHelper dbHelper = new DatabaseHelper(mContext);
        SQLiteDatabase db = null;
        try {
            dbHelper.createDatabase();
            dbHelper.openDataBase();
            db = dbHelper.getReadableDatabase();
            ContentValues cv = new ContentValues();
            cv.put(DOAA_FAVOURITE_COLUMN, value?1:0);
            db.update(DOAA_TABLE_NAME,
                    cv,
                    DOAA_ID_COLUMN + "="
                            + id,
                    null);
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if(db != null) {
                db.close();
            }
            dbHelper.close();
        }
        return true;
    }
}
