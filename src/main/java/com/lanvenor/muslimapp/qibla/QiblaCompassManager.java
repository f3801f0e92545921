/*
 * Accelerometer and magnetometer events produce the north angle. Each location fix goes first to
 * the activity and then to LocationChangedAsyncTask, whose bearing comes back as message 3 on the
 * main-looper handler and becomes the qibla angle. Both paths store through setAngle under the
 * write lock and signal the activity outside it. The activity's timer thread then calls
 * fetchDeltaAngles, which reports the angles and records them as fetched.
 */
package com.lanvenor.muslimapp.qibla;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanvenor.muslimapp.QiblaActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Location and sensor listener of QiblaActivity. It keeps the latest north angle (the rotation
 * that turns the rose to north) and qibla bearing, and signals the activity whenever one of them
 * is more than MIN_CHANGE degrees away from what the activity last fetched.
 */
public class QiblaCompassManager implements LocationListener, SensorEventListener {
	private static final double MIN_CHANGE = 1d;

	private final QiblaActivity activity;
	// Receives the bearing computed by LocationChangedAsyncTask.
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 3)
				setAngle(false, msg.getData().getDouble("deviceLocation"));
		}
	};
	/**
	 * Latest readings of each sensor; each is null until its sensor reports once, and no north
	 * angle is produced until both are set.
	 */
	private float[] gravity, geomagnetic;
	private boolean faceUp = true;
	// Guarded by ConcurrencyUtil.directionChangedLock: the latest angles and the ones last fetched.
	private Double north, qibla, fetchedNorth, fetchedQibla;

	public QiblaCompassManager(QiblaActivity activity) {
		this.activity = activity;
	}

	/**
	 * Called from the activity's timer thread. Each value is the new angle, or null when it is
	 * within MIN_CHANGE of the one fetched before.
	 */
	public Map<String, Double> fetchDeltaAngles() {
		Map<String, Double> angles = new HashMap<String, Double>();
		// The write lock, not the read lock, because fetchedNorth and fetchedQibla are updated
		// here.
		ConcurrencyUtil.directionChangedLock.writeLock().lock();
		try {
			Double n = changed(north, fetchedNorth) ? north : null;
			Double q = changed(qibla, fetchedQibla) ? qibla : null;
			// A fetched value moves only when it is reported, so small drifts add up against it.
			// E.g. with 10.0 fetched, 10.6 gives null, while 11.2 is reported and becomes the new
			// fetched value.
			if (n != null)
				fetchedNorth = n;
			if (q != null)
				fetchedQibla = q;
			angles.put("north", n);
			angles.put("qibla", q);
		} finally {
			ConcurrencyUtil.directionChangedLock.writeLock().unlock();
		}
		return angles;
	}

	private void setAngle(boolean isNorth, double angle) {
		boolean signal;
		ConcurrencyUtil.directionChangedLock.writeLock().lock();
		try {
			if (isNorth)
				north = angle;
			else
				qibla = angle;
			signal = changed(angle, isNorth ? fetchedNorth : fetchedQibla);
		} finally {
			ConcurrencyUtil.directionChangedLock.writeLock().unlock();
		}
		// Signalled after unlocking, so the lock is not held while the activity's code runs.
		if (signal)
			activity.signalForAngleChange();
	}

	private static boolean changed(Double angle, Double fetched) {
		if (angle == null)
			return false;
		if (fetched == null)
			return true;
		// The remainder and the min give the shorter way round the circle. E.g. -179.5 against
		// 179.5: d = 359, min(359, 1) = 1, which is not above MIN_CHANGE. 359 against 1 gives 2,
		// which is.
		double d = Math.abs(angle - fetched) % 360d;
		return Math.min(d, 360d - d) > MIN_CHANGE;
	}

	@Override
	public void onLocationChanged(Location location) {
		activity.onNewLocationFromGPS(location);
		new LocationChangedAsyncTask(handler).execute(location);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			gravity = event.values.clone();
			// z is positive while the screen faces up.
			boolean up = gravity[2] >= 0;
			if (up != faceUp) {
				faceUp = up;
				if (up)
					activity.onScreenUp();
				else
					activity.onScreenDown();
			}
		} else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			geomagnetic = event.values.clone();
		}
		float[] r = new float[9];
		if (gravity == null || geomagnetic == null || !SensorManager.getRotationMatrix(r, null, gravity, geomagnetic))
			return;
		// orientation[0] is the azimuth: the device's heading, in radians east of north.
		float[] orientation = SensorManager.getOrientation(r, new float[3]);
		// Negated so the value is the rotation back to north; e.g. a heading of 90° (facing east)
		// stores -90.
		setAngle(true, -Math.toDegrees(orientation[0]));
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	// The three below are abstract before API 30.
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
