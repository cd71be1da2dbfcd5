/*
 * Callback that receives the longitude, latitude and km/h speed on each GPS fix.
 */
package com.cybenor.adas.gps;

public interface LocationTickListener {
	void onTickArrive(double longitude, double latitude, double speed);
}
