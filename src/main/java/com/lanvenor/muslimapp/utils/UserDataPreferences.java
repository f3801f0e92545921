/*
 * Keeps the app's per-user values in one private SharedPreferences file: the last known latitude,
 * longitude and altitude, a semester setting, and a read flag for each athkar item. Every method
 * is static, opens the file through getUserPreference, catches any exception and prints its stack
 * trace. Getters return a fixed default when nothing is stored or the read fails. Athkar flags are
 * stored as one boolean per key built from a category index and an item index, and the clear and
 * count methods find a category's flags by scanning every key for that category's prefix.
 */
package com.lanvenor.muslimapp.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.Map;
import java.util.Set;

public class UserDataPreferences {
	private static final String PREF_NAME = "user_data_preference";
	private static final String KEY_LAST_LATITUDE = "mlast_latitude";
	private static final String KEY_LAST_LONGTIUDE = "mlast_longtitude";
	private static final String KEY_LAST_ALTITUDE = "mlast_altitude";
	private static final String KEY_SALAH_NOTIFICATION_ENABLED = "salah_notification_enabled";
	private static final String KEY_ATHAN_SOUND_TYPE = "sadf32094tuj3=a";
	private static final String KEY_SALAH_SCHEDULED_FIRST_TIME = "5u43205dlfgk;a;fjska";
	private static final String KEY_TAWQEET_SEMESTER = "tawqeet_semester";
	private static final String KEY_ATHKAR_READ = "key_athkar_read";
	
	/**
	 * Each call opens the same named file in private mode, so all methods share one store.
	 */
	private static SharedPreferences getUserPreference(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}
	
	@SuppressLint("NewApi")
	public static void setLatitude(Context context, double latitude){
		try{
			SharedPreferences.Editor editor = getUserPreference(context).edit();
			// The double is stored as a float, so only about seven significant digits survive, and
			// getLatitude must read it back with getFloat.
			editor.putFloat(KEY_LAST_LATITUDE, (float) latitude);
			// apply writes to disk asynchronously and exists only from GINGERBREAD onward, so
			// older devices fall back to the synchronous commit.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
				editor.apply();
			else
				editor.commit();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	@SuppressLint("NewApi")
	public static void setLongtitude(Context context, double longtitude){
		try{
			SharedPreferences.Editor editor = getUserPreference(context).edit();
			editor.putFloat(KEY_LAST_LONGTIUDE, (float) longtitude);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
				editor.apply();
			else
				editor.commit();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	@SuppressLint("NewApi")
	public static void setAltitude(Context context, int altitude){
		try{
			SharedPreferences.Editor editor = getUserPreference(context).edit();
			editor.putInt(KEY_LAST_ALTITUDE, altitude);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
				editor.apply();
			else
				editor.commit();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	public static double getLatitude(Context context){
		// Used both as the getFloat default and as the result if the read throws.
		double latitude = 31.95391;
		try{
			latitude = getUserPreference(context).getFloat(KEY_LAST_LATITUDE, (float) latitude);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return latitude;
	}
	
	public static double getLongtitude(Context context){
		double longtitude = 35.942116;
		try{
			longtitude = getUserPreference(context).getFloat(KEY_LAST_LONGTIUDE, (float) longtitude);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return longtitude;
	}
	
	public static int getAltitude(Context context){
		// Returned when no altitude has been saved or the read fails.
		int altitude = 700;
		try{
			altitude = getUserPreference(context).getInt(KEY_LAST_ALTITUDE, altitude);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return altitude;
	}
	
	public static void setTawqeetSemester(Context context, int semesterType){
		try{
			SharedPreferences.Editor editor = getUserPreference(context).edit();
			editor.putInt(KEY_TAWQEET_SEMESTER, semesterType);
			// Unlike the location setters, this always uses the synchronous commit.
			editor.commit();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	public static int getTawqeetSemester(Context context){
		// Returned when no semester has been saved or the read fails.
		int semesterType = 1;
		try{
			semesterType = getUserPreference(context).getInt(KEY_TAWQEET_SEMESTER, semesterType);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return semesterType;
	}
	
	public static void setAthkarRead(Context context, int itemIndex, int categoryIndex, boolean isRead) {
		try {
			SharedPreferences.Editor editor = getUserPreference(context).edit();
			// For category 2 and item 5 the key is "key_athkar_read2_5".
			editor.putBoolean(KEY_ATHKAR_READ + categoryIndex + "_" + itemIndex, isRead);
			editor.commit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public static boolean getAthkarRead(Context context, int itemIndex, int categoryIndex) {
		boolean isRead = false;
		try{
			isRead = getUserPreference(context).getBoolean(KEY_ATHKAR_READ + categoryIndex + "_" + itemIndex, false);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return isRead;
	}
	
	public static void clearAthkarRead(Context context, int categoryIndex) {
		try{
			SharedPreferences preferences = getUserPreference(context);
			Map<String, ?> items = preferences.getAll();
			SharedPreferences.Editor editor = preferences.edit();
			Set<String> keys = items.keySet();
			for (String string : keys) {
				// The trailing "_" keeps categories apart: prefix "key_athkar_read1_" matches
				// "key_athkar_read1_3" but not "key_athkar_read12_3".
				if(string.startsWith(KEY_ATHKAR_READ + categoryIndex + "_"))
					editor.putBoolean(string, false);
			}
			editor.commit();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	public static int getAthkarReadCount(Context context, int categoryIndex) {
		int count = 0;
		try{
			SharedPreferences preferences = getUserPreference(context);
			Map<String, ?> items = preferences.getAll();
			Set<String> keys = items.keySet();
			for (String string : keys) {
				if(string.startsWith(KEY_ATHKAR_READ + categoryIndex + "_")){
					// If a matching key holds a non-boolean value, getBoolean throws and the catch
					// below resets the count.
					boolean readed = preferences.getBoolean(string, false);
					if(readed) count++;	
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
			// Any failure reports zero rather than a partial count.
			count = 0;
		}
		return count;
	}
}
