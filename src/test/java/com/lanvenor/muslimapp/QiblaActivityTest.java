/*
 * Drives QiblaActivity in Robolectric and checks what its views show or do. Each test first
 * arranges the shadow location or sensor services, then calls start, which takes the activity
 * through to its resumed state so it sees that arrangement when it starts. Rotations are posted
 * from the activity's Timer thread, so rotatedTo keeps running the main looper until the view has
 * an animation, then reads that animation's target angle. tearDown pauses the controller that
 * start kept.
 */
package com.lanvenor.muslimapp;

import static android.location.LocationManager.GPS_PROVIDER;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class QiblaActivityTest {
	/**
	 * Set by start and read by tearDown; it stays null in a test that never starts the activity,
	 * which is why tearDown checks it.
	 */
	private ActivityController<QiblaActivity> controller;

	@After
	public void tearDown() {
		// onPause also resets the static count of running rotations for the next test.
		if (controller != null)
			controller.pause();
	}

	private QiblaActivity start(boolean gps) {
		shadowOf(service(Context.LOCATION_SERVICE, LocationManager.class)).setProviderEnabled(GPS_PROVIDER, gps);
		// setup runs create, start and resume, so the GPS provider state must already be set
		// before this line.
		controller = Robolectric.buildActivity(QiblaActivity.class).setup();
		return controller.get();
	}

	private static <T> T service(String name, Class<T> type) {
		return type.cast(RuntimeEnvironment.getApplication().getSystemService(name));
	}

	/** Waits for the activity's Timer thread to post a rotation of the view, then returns its target angle. */
	private static float rotatedTo(QiblaActivity activity, int id) throws InterruptedException {
		View view = activity.findViewById(id);
		// Makes at most 100 tries of 50 ms each, about five seconds in all, and stops as soon as
		// an animation is attached.
		for (int i = 0; i < 100 && view.getAnimation() == null; i++) {
			Thread.sleep(50);
			// Runs whatever the Timer thread has posted to the main thread so far; without this
			// step the animation would never be set.
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The target angle is a private field of the animation, so it is read by reflection and
		// unboxed on return.
		Float to = ReflectionHelpers.getField(view.getAnimation(), "mToDegrees");
		return to;
	}

	@Test
	public void gpsOffShowsSettingsPanelWhoseButtonOpensLocationSettings() {
		QiblaActivity activity = start(false);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.location_settings).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.main_layout).getVisibility());

		// button1 is the button inside the settings panel; clicking it must start an activity
		// whose action is the location source settings.
		activity.findViewById(R.id.button1).performClick();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
				shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void lastKnownFixTurnsNeedleToQiblaBearing() throws Exception {
		Location amman = new Location(GPS_PROVIDER);
		amman.setLatitude(31.95391);
		amman.setLongitude(35.942116);
		// Stored before start so the activity finds a last known location at once, without waiting
		// for updates.
		shadowOf(service(Context.LOCATION_SERVICE, LocationManager.class)).setLastKnownLocation(GPS_PROVIDER, amman);

		QiblaActivity activity = start(true);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.main_layout).getVisibility());
		// This is the needle's expected angle for that Amman location, checked to within 0.01
		// degree.
		assertEquals(160.855f, rotatedTo(activity, R.id.needle_image), 0.01f);
	}

	@Test
	public void sensorReadingsTurnRoseToNorth() throws Exception {
		SensorManager sensors = service(Context.SENSOR_SERVICE, SensorManager.class);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		// Both sensors are added before start so the activity can find both types and register for
		// them.
		shadowOf(sensors).addSensor(accelerometer);
		shadowOf(sensors).addSensor(magnetometer);
		QiblaActivity activity = start(true);

		// Lying flat, screen up, top edge toward east: north is along the device's -x axis and
		// the field dips down (-z). The heading is 90, so the rose turns by -90.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] {0f, 0f, 9.81f}).build());
		// The accelerometer reading goes first, and the rose is checked only after both types have
		// reported.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(magnetometer).setValues(new float[] {-20f, 0f, -40f}).build());
		assertEquals(-90f, rotatedTo(activity, R.id.directions_image), 0.01f);
	}
}
