/*
 * Forwards Android GPS callbacks to a GpsSpeedProvider. Each fix updates the provider and then
 * notifies its tick listener, and an unavailable provider resets the global speed.
 */
package com.cybenor.adas.gps;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;

import com.cybenor.adas.apiserver.AdasConf;

final class GpsLocationListener implements LocationListener {
	private GpsSpeedProvider provider;

	GpsLocationListener(GpsSpeedProvider gpsSpeedProvider) {
		this.provider = gpsSpeedProvider;
	}

	public final void onStatusChanged(String provider, int status, Bundle extra) {

		if (status == LocationProvider.OUT_OF_SERVICE
				|| status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
		    // Marks GPS as lost and sets the speed to 3.6 km/h, or to the fixed 50.99999 when
		    // RUN_MODE is 0.
		    this.provider.gpsStatus = 0;
		    AdasConf.CAR_SPEED = 3.6;
		    if (AdasConf.RUN_MODE == 0) {
		        AdasConf.CAR_SPEED = 50.99999;
		    }
		}
	}

	public final void onProviderEnabled(String provider) {

	}

	public final void onProviderDisabled(String provider) {
	}

	public final void onLocationChanged(Location location) {
		this.provider.updateLocation(location);
		// Reports CAR_SPEED after updateLocation has already converted it to km/h.
		if (this.provider.tickListener != null)
			this.provider.tickListener.onTickArrive(this.provider.longitude, this.provider.latitude, AdasConf.CAR_SPEED);
	}

}
