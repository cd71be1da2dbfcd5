/*
 * Maps a distance and a vehicle speed in km/h to a warning level by dividing the distance by the
 * speed (speed/3.6 gives metres per second) and comparing the resulting time with thresholds from
 * AdasConf. The two instance methods keep the previous distance between calls, so one instance
 * should follow one target frame by frame. The static methods keep no state.
 */
package com.cybenor.adas.collision;

import com.cybenor.adas.apiserver.AdasConf;

/**
 * Level values returned by every level method here.
 */
public final class CollisionWarner {
	private static final int LEVEL_FRONT_CRASH = 2;

	private static final int LEVEL_DIS = 1;

	private static final int LEVEL_SAFE = 0;

	/**
	 * Previous absolute distance, reset to 150 after every warning so that the next call compares
	 * against 150.
	 */
	private double lastAbsDistance = 150.0;

	private double baseY = 360.0;

	private double lastDistance = 500.0;

	/**
	 * Warns only when the time falls inside a threshold window and the distance grew since the
	 * last call. With zero speed the time is infinite or NaN, so the result is LEVEL_SAFE.
	 */
	public int levelByDistance(final double distance, final double speed) {
		if (AdasConf.VP_Y > 20.0) {
			// For example, VP_Y 400 with half the frame height 360 moves the base line to 400.
			baseY = 360.0 + (AdasConf.VP_Y - AdasConf.IN_FRAME_HEIGHT / 2);
		} else {
			baseY = 360.0;
		}
		// time left until the target reaches the base line at the current speed
		final double time = (baseY - distance) / (speed / 3.6);
		if (time < AdasConf.CAR_WARN_LEVEL_ONE_TIME) {
			if (distance > lastDistance) {
				lastDistance = distance;
				return LEVEL_DIS;
			}
			lastDistance = distance;
		} else if (time < AdasConf.CAR_WARN_LEVEL_TWO_TIME) {
			if (distance > lastDistance) {
				lastDistance = distance;
				return LEVEL_FRONT_CRASH;
			}
			lastDistance = distance;
		}
		return LEVEL_SAFE;
	}

	public final int absWarnLevel(final double absDistance, final double speed) {
		final double time = absDistance / (speed / 3.6);
		if (time < AdasConf.CAR_WARN_ABS_LEVEL_ONE_TIME
				+ (AdasConf.FCW_WARN_LEVEL) * 0.2) {
			if (absDistance < lastAbsDistance) {
				lastAbsDistance = 150.0;
				return LEVEL_DIS;
			} else {
				lastAbsDistance = absDistance;
			}
		} else if (time < AdasConf.CAR_WARN_ABS_LEVEL_TWO_TIME
				+ (AdasConf.FCW_WARN_LEVEL) * 0.1) {
			if (absDistance < lastAbsDistance) {
				lastAbsDistance = 150.0;
				return LEVEL_FRONT_CRASH;
			} else {
				lastAbsDistance = absDistance;
			}
		}
		return LEVEL_SAFE;
	}

	private static int absWarnLevelStateless(double distance, double speed) {
		final double time = distance / (speed / 3.6);

		if (time < AdasConf.CAR_WARN_ABS_LEVEL_ONE_TIME
				+ (AdasConf.FCW_WARN_LEVEL) * 0.2)
			return LEVEL_DIS;
		else if (time < AdasConf.CAR_WARN_ABS_LEVEL_TWO_TIME
				+ (AdasConf.FCW_WARN_LEVEL) * 0.1)
			return LEVEL_FRONT_CRASH;
		else
			return LEVEL_SAFE;
	}

	public static int timeWarnLevel(double distance, double speed) {
		// Time is in milliseconds. For example, 20 at 72 km/h (20 m/s) gives 1000, which is below
		// a CRASH_PRETIME of 12 times 100. The crash check runs first, so it wins when both
		// thresholds match.
		final double time = (distance / (speed / 3.6)) * 1000;
		if (time < AdasConf.CarConf.CRASH_PRETIME * 100)
			return LEVEL_FRONT_CRASH;
		if (time < AdasConf.CarConf.DIS_PRETIME * 100)
			return LEVEL_DIS;
		else
			return LEVEL_SAFE;
	}
}
