/*
 * Shows a compass screen where one image points north and a needle points toward the qibla,
 * rotating both with animations. Sensor and location updates go to a QiblaCompassManager built
 * with this activity, which also has public callbacks such as signalForAngleChange and
 * onNewLocationFromGPS. A Timer task runs every 200 ms and fetches angle deltas from the manager
 * only when a change was signalled and no animation is counted as running. It then posts them to a
 * Handler, which rotates the images on the UI thread. An animation's start cancels the timer and
 * its end restarts it, so rotations do not overlap. When the GPS provider is off, a settings panel
 * replaces the compass.
 */
package com.lanvenor.muslimapp;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvenor.muslimapp.qibla.ConcurrencyUtil;
import com.lanvenor.muslimapp.qibla.ConstantUtilInterface;
import com.lanvenor.muslimapp.qibla.QiblaCompassManager;
import com.lanvenor.muslimapp.utils.ReusableMethods;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class QiblaActivity extends Activity implements Animation.AnimationListener, SharedPreferences.OnSharedPreferenceChangeListener, ConstantUtilInterface {

	private boolean faceUp = true;
	private boolean gpsLocationFound = true;
	private String location_line2 = "";
	public Location currentLocation = null;

	RelativeLayout mainLayout, settingsLayout;
	
	/**
	 * Angle the qibla needle was last rotated to, already including the north angle; it is the
	 * start angle of the needle's next animation.
	 */
	private double lastQiblaAngle = 0.0d;
	private double lastNorthAngle = 0.0d;
	/**
	 * Qibla offset measured from north, kept so the needle can follow the north arrow when only
	 * the north angle changes.
	 */
	private double lastQiblaAngleFromN = 0.0d;
	
	private final QiblaCompassManager qiblaManager = new QiblaCompassManager(this);
	/**
	 * Set by signalForAngleChange and read and cleared on the timer thread, so volatile makes each
	 * write visible to the other thread.
	 */
	private volatile boolean angleSignaled = false;
	/**
	 * Null while not polling; schedule replaces it with a new Timer each time.
	 */
	private Timer timer = null;
	
	public boolean isRegistered = false;
	public boolean isGPSRegistered = false;
	
	private RotateAnimation animation;
	private ImageView needleImg, directionsImg;
	private SharedPreferences prefs;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_qibla);
		ReusableMethods.setTypeFace(this, (TextView) findViewById(R.id.title_text));

		mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
		settingsLayout = (RelativeLayout) findViewById(R.id.location_settings);
		findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		});

		needleImg = (ImageView) findViewById(R.id.needle_image);
		directionsImg = (ImageView) findViewById(R.id.directions_image);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onResume() {
		super.onResume();

		// Hide the navigation bar in sticky immersive mode.
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

		// The panel shown depends on the GPS provider, but listeners are registered in both cases.
		if (isGPSProviderEnabled()) {
			intializeQibla();
		} else {
			showEnableSettings();
		}

		registerListeners();
	}

	private void intializeQibla() {

		registerListeners();

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.registerOnSharedPreferenceChangeListener(this);

		final String gpsPrefKey = getString(R.string.gps_pref_key);
		boolean gps;
		// The preference may be stored as a String or as a Boolean; getString throws
		// ClassCastException for a Boolean, so the code falls back to getBoolean. A missing key
		// counts as true.
		try {
			gps = Boolean.parseBoolean(prefs.getString(gpsPrefKey, "true"));
		} catch (final ClassCastException e) {
			gps = prefs.getBoolean(gpsPrefKey, true);
		}
		
		if (gps)
			registerForGPS();
		// Clears gpsLocationFound until onNewLocationFromGPS reports a fix.
		onGPSOn();
		showQibla();
	}
	
	private boolean isGPSProviderEnabled() {
		LocationManager service = (LocationManager) getSystemService(LOCATION_SERVICE);
		if (service.isProviderEnabled(LocationManager.GPS_PROVIDER)) return true;
		else return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		ConcurrencyUtil.setToZero();
		ConcurrencyUtil.directionChangedLock.readLock();
		
		unregisterListeners();
		// intializeQibla registers it again on resume.
		if (prefs != null)
			prefs.unregisterOnSharedPreferenceChangeListener(this);
	}
	
	/**
	 * Created on the activity's thread, so the rotations start on the UI thread even though the
	 * timer posts from its own thread.
	 */
	private final Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Type 1 is the only message the timer task sends. A flag that is false leaves its
			// angle at 0.0, and its delta key is then absent from the bundle.
			if(msg.what == 1){
				Bundle data = msg.getData();
				
				boolean qiblaChanged = data.getBoolean("qibla");
				boolean compassChanged = data.getBoolean("compass");
				
				double qiblaNewAngle = 0.0d;
				double compassNewAngle = 0.0d;
				
				if(qiblaChanged)
					qiblaNewAngle = (Double) data.get("qiblaDelta");
				if(compassChanged)
					compassNewAngle = (Double) data.get("compassDelta");
				
				QiblaActivity.this.syncQiblaAndNorthArrow(compassNewAngle, qiblaNewAngle, compassChanged, qiblaChanged);
			}
			
		}
		
	};
	
	
	public void setLocationText(String s) {
		location_line2 = s;
	}

	
	private TimerTask getTimerTask() {
		// Does nothing while an animation is counted as running. The counter is incremented once
		// per arrow before the message is posted, so the next tick skips even if the animation has
		// not started yet.
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				if(QiblaActivity.this.angleSignaled && !ConcurrencyUtil.isAnyAnimationOnRun()) {
					// Cleared before the fetch, so a change signalled after it is polled next time.
					QiblaActivity.this.angleSignaled = false;
					Map<String, Double> newAnglesMap = QiblaActivity.this.qiblaManager.fetchDeltaAngles();
					
					// A null entry means that angle has no new delta, so its flag is false and no
					// animation is counted for it.
					Double newNorthAngle = newAnglesMap.get("north");
					Double newQiblaAngle = newAnglesMap.get("qibla");
					
					Message message = QiblaActivity.this.mHandler.obtainMessage();
					message.what = 1;
					
					Bundle data = new Bundle();
					if(newNorthAngle == null){
						data.putBoolean("compass", false);
					} else {
						ConcurrencyUtil.incrementAnimation();
						data.putBoolean("compass", true);
						data.putDouble("compassDelta", newNorthAngle);
					}
					if(newQiblaAngle == null){
						data.putBoolean("qibla", false);
					} else {
						ConcurrencyUtil.incrementAnimation();
						data.putBoolean("qibla", true);
						data.putDouble("qiblaDelta", newQiblaAngle);
					}
					
					message.setData(data);
					
					QiblaActivity.this.mHandler.sendMessage(message);
					
				}
				else {
					if (ConcurrencyUtil.getNumAimationsOnRun() < 0 )
						Log.d("dot", " Number of animations are negative" + " numOfAnimation: "+ ConcurrencyUtil.getNumAimationsOnRun());
				}
			}
		};
		
		return task;
		
	}
	
	/**
	 * A cancelled Timer cannot take new tasks, so a new one is always created. Its task first runs
	 * at once and then every 200 ms.
	 */
	private void schedule() {
		if(timer == null) {
			timer = new Timer();
			timer.schedule(getTimerTask(), 0, 200);
		}
		else {
			timer.cancel();
			timer = new Timer();
			timer.schedule(getTimerTask(), 0, 200);
		}
	}

	private void cancelSchedule() {
		if(timer != null){
			timer.cancel();
			timer = null;
		}
	}
	
	private void onGPSOn() {
		gpsLocationFound = false;
	}

	public void onScreenDown() {
		faceUp = false;
	}

	public void onScreenUp() {
		faceUp = true;
	}

	public void onNewLocationFromGPS(final Location l) {
		gpsLocationFound = true;
		currentLocation = l;
		setLocationText(getLocationForPrint(l.getLatitude(),l.getLongitude()));
	}

	private void onGPSOff(Location defaultLocation) {
		currentLocation = defaultLocation;
		gpsLocationFound = false;
	}

	/**
	 * Floors the absolute degrees and scales the fractional part by 3*100/5 = 60 into minutes, e.g.
	 * 21.4225 gives 21 degrees and floor(25.35) = 25 minutes. The sign gives the north/east or
	 * south/west label.
	 */
	private String getLocationForPrint(double latitude, double longitude) {
		int latDegree = (int) Math.floor(Math.abs(latitude));
		int longDegree = (int) Math.floor(Math.abs(longitude));
		String latitude_sector = getString(R.string.latitude_south);
		String longitude_sector = getString(R.string.longitude_west);

		// Only strictly positive values get the north or east label, so exactly 0 is shown as
		// south or west.
		if (latitude > 0)
			latitude_sector = getString(R.string.latitude_north);
		if (longitude > 0)
			longitude_sector = getString(R.string.longitude_east);

		int latMinute = (int) Math.floor(3.0D * (100.0D * (Math.abs(latitude) - latDegree)) / 5.0D); // Convert lat minute
		int longMinute = (int) Math.floor(3.0D * (100.0D * (Math.abs(longitude) - longDegree)) / 5.0D); // Convert long minute

		return String.format(getString(R.string.geo_location_info), latDegree, latMinute,
				latitude_sector, longDegree, longMinute, longitude_sector);
	}

	/**
	 * Removes location updates, detaches both sensors and stops polling.
	 */
	private void unregisterListeners() {
		
		((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(qiblaManager);
		((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(qiblaManager);
		SensorManager mSensorManager;
		Sensor gsensor;
		Sensor msensor;
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		gsensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		msensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		mSensorManager.unregisterListener(qiblaManager, gsensor);
		mSensorManager.unregisterListener(qiblaManager, msensor);
		
		cancelSchedule();
			
	}

	/**
	 * Requests updates from the best enabled provider matching coarse, low-power criteria, and
	 * from GPS and network directly, each at 60000 ms and 2000 m minimums. A last known fix, from
	 * GPS first and then network, is passed to the manager so it has a location before the first
	 * update.
	 */
	private void registerForGPS() {
		Criteria c = new Criteria();
		c.setAccuracy(Criteria.ACCURACY_COARSE);
		c.setPowerRequirement(Criteria.POWER_LOW);
		c.setAltitudeRequired(false);
		c.setBearingRequired(false);
		c.setSpeedRequired(false);
		c.setCostAllowed(true);
		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		String provider = locationManager.getBestProvider(c, true);
		
		if (provider != null) {
			locationManager.requestLocationUpdates(provider, 60000L,
					2000, qiblaManager);
		}
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
				60000L, 2000, qiblaManager);
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
				60000L, 2000, qiblaManager);
		
		Location lastLocation = null;
		// try and read the last location from the GPS provided
		lastLocation = locationManager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);

		// if no last known location for the gps, try the network provider
		if (lastLocation == null) {
			locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
			lastLocation = locationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if(lastLocation != null) {
			qiblaManager.onLocationChanged(lastLocation);
		}
	}

	private void unregisterForGPS() {
		((LocationManager) getSystemService(LOCATION_SERVICE))
				.removeUpdates(qiblaManager);
	}

	private void registerListeners() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Unlike intializeQibla, this reads the key only as a Boolean, and a missing key counts as
		// false.
		if (prefs.getBoolean(getString(R.string.gps_pref_key), false)) {
			registerForGPS();
		}
		SensorManager mSensorManager;
		Sensor gsensor;
		Sensor msensor;
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		gsensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		msensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		// Both accelerometer and magnetic field sensors report to the manager at game rate.
		mSensorManager.registerListener(qiblaManager, gsensor, SensorManager.SENSOR_DELAY_GAME);
		mSensorManager.registerListener(qiblaManager, msensor, SensorManager.SENSOR_DELAY_GAME);
		this.schedule();
		isRegistered = true;
	}

	
	/**
	 * The needle target is the qibla offset plus the north angle. For example, if north changes to
	 * 30 and lastQiblaAngleFromN is 90, the needle turns to 120. When both change, the north
	 * branch only rotates the north image, and the qibla branch then adds the updated
	 * lastNorthAngle.
	 */
	public void syncQiblaAndNorthArrow(double northNewAngle, double qiblaNewAngle, boolean northChanged, boolean qiblaChanged) {
		// Updating the north arrow, and the Qibla arrow along with it
		if(northChanged) {
			this.lastNorthAngle = rotateImageView(northNewAngle, this.lastNorthAngle, this.directionsImg); 
			if (!qiblaChanged && qiblaNewAngle != 0.0d) {
				this.lastQiblaAngleFromN = qiblaNewAngle;
				this.lastQiblaAngle = rotateImageView(qiblaNewAngle+northNewAngle, this.lastQiblaAngle, this.needleImg);
			}
			else if (!qiblaChanged && qiblaNewAngle == 0.0d) {
				this.lastQiblaAngle = rotateImageView(this.lastQiblaAngleFromN+northNewAngle, this.lastQiblaAngle, this.needleImg);
			}
		}
		if(qiblaChanged) {
			
				this.lastQiblaAngleFromN = qiblaNewAngle;
				this.lastQiblaAngle = rotateImageView(qiblaNewAngle+this.lastNorthAngle, this.lastQiblaAngle, this.needleImg);
				
		}
		
	}
	
	/**
	 * Java % keeps the sign, so the target stays in (-360, 360). Duration is 2000 ms per full turn
	 * of difference, e.g. from 10 to 100 gives rotateDegree -90 and 500 ms. The pivot is the
	 * view's centre, and fill-after keeps the final angle. The returned target becomes the
	 * caller's next start angle.
	 */
	private double rotateImageView(double newAngle, double fromDegree, ImageView imageView) {
		double normalizedAngle = newAngle % 360;
		double rotateDegree = (fromDegree-normalizedAngle)%360;
		long duration = (long) ((2000d * Math.abs(rotateDegree)) / 360);
		
		// This wrap comes after the duration is computed, so it only changes the logged value.
		if(rotateDegree > 180d) 
			rotateDegree = rotateDegree - 360d ;
		
		float rotate = (float)(normalizedAngle%360);
		int w = Math.abs(imageView.getRight() - imageView.getLeft());
		int h = Math.abs(imageView.getBottom() - imageView.getTop());
		animation = new RotateAnimation((float) fromDegree,rotate, (float) w / 2, (float) h / 2);
		animation.setRepeatCount(0);
		animation.setDuration(duration);
		animation.setInterpolator(new LinearInterpolator());
		animation.setFillEnabled(true);
		animation.setFillAfter(true);
		animation.setAnimationListener(this);
		
		Log.d("dot", "rotating image from degree:"+fromDegree+" degree to rotate: "+rotateDegree+" ImageView: "+imageView.getId());
		imageView.startAnimation(animation);
		return rotate;
	}
	
	/**
	 * The next timer tick picks up this flag.
	 */
	public void signalForAngleChange() {
		this.angleSignaled = true;
	}


	@Override
	public void onAnimationEnd(Animation animation) {
		// Decrease the number of animation that are on run by 1
		
		if(ConcurrencyUtil.getNumAimationsOnRun() <= 0) {
			Log.d("dot", "An animation ended but no animation was on run!!!!!!!!!");
		}
		else {
			ConcurrencyUtil.decrementAnimation();
		}
		
		
		// With two arrows animating, the first end already restarts polling, but the task still
		// skips until the counter reaches zero.
		this.schedule();
	}


	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}


	@Override
	public void onAnimationStart(Animation animation){
		// Stops polling while an animation runs; onAnimationEnd restarts it.
		this.cancelSchedule();
	}


	@Override
	public void onSharedPreferenceChanged(
			SharedPreferences sharedPreferences, String key) {
		
		final String GPSPref = getString(R.string.gps_pref_key);
		final String statePref = getString(R.string.state_location_pref_key);
		
		// Only this key is handled, and only a true value acts: updates are re-registered and the
		// old location is dropped until a new fix arrives.
		if(GPSPref.equals(key)) {
			boolean GPSPrefValue;
			
			try {
				GPSPrefValue = Boolean.parseBoolean(sharedPreferences.getString(key, "false"));
			} catch (ClassCastException e) {
				GPSPrefValue = sharedPreferences.getBoolean(key, false);
			}
			
			if(GPSPrefValue) {
				registerForGPS();
				currentLocation = null;
				onGPSOn();
			}
			
		}
		
	}

	private void showEnableSettings() {
		mainLayout.setVisibility(View.GONE);
		settingsLayout.setVisibility(View.VISIBLE);
	}
	
	private void showQibla() {
		mainLayout.setVisibility(View.VISIBLE);
		settingsLayout.setVisibility(View.GONE);
	}
	
	
	

}
