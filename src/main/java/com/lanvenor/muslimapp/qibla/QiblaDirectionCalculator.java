/*
 * Applies the spherical initial-bearing formula to the given point, in degrees, and the fixed
 * Kaaba coordinates. atan2 gives (-180, 180], so adding 360 and taking the remainder maps e.g. -45
 * to 315 and leaves 180 as 180.
 */
package com.lanvenor.muslimapp.qibla;

/**
 * Computes the qibla direction: the initial great-circle bearing from a point to the Kaaba.
 */
public class QiblaDirectionCalculator {
	private static final double KAABA_LATITUDE = 21.4225d;
	private static final double KAABA_LONGITUDE = 39.8262d;

	/**
	 * @return degrees clockwise from true north, in [0, 360)
	 */
	public static double getQiblaDirectionFromNorth(double latitude, double longitude) {
		double lat1 = Math.toRadians(latitude);
		double lat2 = Math.toRadians(KAABA_LATITUDE);
		double dLon = Math.toRadians(KAABA_LONGITUDE - longitude);
		double y = Math.sin(dLon) * Math.cos(lat2);
		double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon);
		return (Math.toDegrees(Math.atan2(y, x)) + 360d) % 360d;
	}
}
