/*
 * Stateless static helpers: the typeface ones change only the given TextView, getUserCountry reads
 * the SIM and the locale, and setLastLocationInPreference writes three values to
 * UserDataPreferences.
 */
package com.lanvenor.muslimapp.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.location.Location;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import java.util.Locale;

/**
 * Helpers shared by the screens. No font file ships with the app, so titles and texts use
 * platform typefaces.
 */
public class ReusableMethods {

	/** Titles, labels and buttons. */
	public static void setTypeFace(Context context, TextView textView) {
		textView.setTypeface(Typeface.DEFAULT_BOLD);
	}

	/** The texts of athkar and hadith. */
	public static void setTypeFaceDuaa(Context context, TextView textView) {
		textView.setTypeface(Typeface.SERIF);
	}

	/**
	 * The SIM's country code, else the locale's, upper-cased as the cities table stores it, e.g.
	 * "JO".
	 */
	public static String getUserCountry(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String country = tm != null ? tm.getSimCountryIso() : null;
		// A null SIM code, or one that is not two letters long (such as an empty one without a
		// SIM), falls back to the default locale's country, which may itself be empty.
		if (country == null || country.length() != 2)
			country = Locale.getDefault().getCountry();
		// Locale.US keeps upper-casing independent of the device language.
		return country.toUpperCase(Locale.US);
	}

	/** Saves the fix as the place that prayer times and notifications use next. */
	public static void setLastLocationInPreference(Context context, Location location) {
		UserDataPreferences.setLatitude(context, location.getLatitude());
		UserDataPreferences.setLongtitude(context, location.getLongitude());
		// The cast truncates toward zero, e.g. 812.9 m is saved as 812.
		UserDataPreferences.setAltitude(context, (int) location.getAltitude());
	}
}
