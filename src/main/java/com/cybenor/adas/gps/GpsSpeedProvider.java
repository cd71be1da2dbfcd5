/*
 * Turns Android GPS fixes into a vehicle speed in km/h, stored in the global AdasConf.CAR_SPEED,
 * and keeps the last coordinates for GpsLocationListener to report. start registers a listener for
 * GPS updates every 1000 ms, and each fix comes back through updateLocation. The Context
 * constructor sets gpsStatus to -1; a fix sets it to 1, and a null fix or lost provider sets it to
 * 0. With RUN_MODE 0, start and updateLocation overwrite the speed with 50.99999.
 */
package com.cybenor.adas.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.cybenor.adas.apiserver.AdasConf;
import com.cybenor.adas.config.ServerConstants;

public final class GpsSpeedProvider {
	private static double getCarSpeed() {
		return AdasConf.CAR_SPEED;
	}

	private static void setCarSpeed(double carSpeed) {
		AdasConf.CAR_SPEED = carSpeed;
	}

	private Context context;
	int gpsStatus;

	public final int getGpsStatus() {
		return gpsStatus;
	}

	private void setGpsStatus(int gpsStatus) {
		this.gpsStatus = gpsStatus;
	}

	private LocationManager locationManager;
	private LocationManager gpsManager;
	private LocationListener locationListener;
	double longitude;
	double latitude;
	private double lastLon;
	private double lastLat;
	private double lastSpeed;

	private int fixCount;
	private long lastFixTime;

	LocationTickListener tickListener;

	private LocationTickListener getTickListener() {
		return tickListener;
	}

	public final void setTickListener(LocationTickListener tickListener) {
		this.tickListener = tickListener;
	}

	public GpsSpeedProvider(Context context) {
		gpsStatus = -1;
		this.context = context;
	}

	/**
	 * Leaves context null, so start and restartLocationUpdates need the other constructor.
	 */
	public GpsSpeedProvider() {
	}

	/**
	 * Seeds the speed before any fix arrives: 3.6 km/h, or 50.99999 when RUN_MODE is 0.
	 */
	public final void start() {
		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		locationListener = new GpsLocationListener(this);
		if (locationManager != null && locationListener != null) {
			locationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, 1000L,
					0, locationListener);
		}
		if (AdasConf.RUN_MODE == 0) {
			AdasConf.CAR_SPEED = 50.99999;
		} else {
			AdasConf.CAR_SPEED = 3.6;
		}
	}

	public final void stop() {
		if (locationManager != null) {
			locationManager.removeUpdates(locationListener);
		}
	}

	/**
	 * Uses exact comparison. The stored position changes only when the new one differs, so
	 * repeated identical fixes all report true.
	 */
	private boolean isSamePosition(double currLon, double currLat) {
		boolean isSame = true;
		if (lastLat == currLat && lastLon == currLon) {
			isSame = true;
		} else {
			lastLon = currLon;
			lastLat = currLat;
			isSame = false;
		}
		return isSame;
	}

	private boolean isFixValid() {
		return gpsStatus > ServerConstants.minLocationValue;
	}

	private void restartLocationUpdates() {
		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		locationListener = new GpsLocationListener(this);
		if (locationManager != null && locationListener != null) {
			locationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, 1000L,
					0, locationListener);
		}
	}

	private void resumeLocationUpdates() {
		if (locationManager != null && locationListener != null) {
			locationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, 1000L,
					0, locationListener);
		}
	}

	protected final void updateLocation(Location location) {
		if (location != null) {
			gpsStatus = 1;
			long currentFixTime = System.currentTimeMillis();
			longitude = location.getLongitude();
			latitude = location.getLatitude();
			double speed = location.getSpeed();

			// an unchanged position with an unchanged speed means a stale fix
			boolean samePosition = isSamePosition(longitude, latitude);
			// A repeated position with a repeated speed above 0.5 m/s is forced to 1 m/s (3.6
			// km/h). lastSpeed then holds 1, so the next identical fix is compared with 1.
			if (samePosition && lastSpeed == speed && speed > 0.5)
				speed = 1;

			lastSpeed = speed;

			// getSpeed is in metres per second, and multiplying by 3.6 gives km/h, so 10 m/s
			// becomes 36.
			double currentSpeed = speed * 3600.0 / 1000.0;
			setCarSpeed(currentSpeed);
		} else {
			gpsStatus = 0;
			AdasConf.CAR_SPEED = 3.6;
		}
		if (AdasConf.RUN_MODE == 0) {
			AdasConf.CAR_SPEED = 50.99999;
		}
	}
}
