/*
 * Checks the qibla bearing from north for two cities against worked values, each to within 0.01
 * degree.
 */
package com.lanvenor.muslimapp.qibla;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class QiblaDirectionCalculatorTest {
	// Expected bearings worked out separately from the angle between the great circle's
	// direction at the place (the Kaaba's unit vector less its part along the place's) and north.
	@Test
	public void bearingFromNorthAmericaIsNorthEast() {
		// From New York the bearing is about 58.5 degrees, east of north.
		assertEquals(58.48, QiblaDirectionCalculator.getQiblaDirectionFromNorth(40.7128, -74.0060), 0.01);
	}

	@Test
	public void westwardBearingIsWrappedIntoZeroTo360() {
		// Sydney: atan2 gives about -82.5, which must come back as 277.5.
		assertEquals(277.50, QiblaDirectionCalculator.getQiblaDirectionFromNorth(-33.8688, 151.2093), 0.01);
	}
}
