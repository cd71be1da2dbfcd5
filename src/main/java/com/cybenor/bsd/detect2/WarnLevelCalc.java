/*
 * Turns a distance and the vehicle's own speed into a warning level: 1 for the shorter time band,
 * 2 for the longer, 0 for none. Each instance keeps the previous distance for lateralWarnLevel and
 * for approachWarnLevel, and each warns only when the distance has moved the required way since
 * its last call, so results depend on call order.
 */
package com.cybenor.bsd.detect2;

import com.cybenor.bsd.apiserver.AdasBsdConf;

/**
 * 级别计算类 第一， 侧向 距离＋时间 预警级别 第二， 近车预警 距离＋时间 预警级别 第三， 距离预警（未启用） 距离 预警级别 计算方式 1,2：
 * 侧向时间（小于设定时间，大于上一帧距离） 近车时间（小于设定时间，带上一帧距离对比） 3：距离时间（暂不启用）
 */
public final class WarnLevelCalc {
	private double lastRelDist = 150.0D; // 前车上次离本车距离，初始值给大
	private double lastLateral = 500.0D; // 侧向车辆上次距离，初始值给大
	private double baseY = 360.0D; // 基准行，默认360，随消失点VP_Y偏移校正

	// 计算侧向危险时间
	private int lateralWarnLevel(double dist, double speed) {
		if (AdasBsdConf.VP_Y > 20.0) {
			// Shifts the base row by the vanishing point's offset from half the frame height.
			// Example: VP_Y 400 and IN_FRAME_HEIGHT 720 give baseY 400.
			baseY = 360.0 + (AdasBsdConf.VP_Y - AdasBsdConf.IN_FRAME_HEIGHT / 2);
		} else {
			baseY = 360.0;
		}
		// Speed is divided by 3.6, km/h to m/s. A speed of 0 with baseY above dist gives infinite
		// time and level 0.
		double time = (baseY - dist) / (speed / 3.6);// 近车到达本车时间

		if (time < AdasBsdConf.CAR_WARN_LEVEL_ONE_TIME) {
			// Warns only when dist grew since the last call. lastLateral is updated either way
			// inside both bands.
			if (dist > lastLateral) {
				lastLateral = dist;
				return 1;
			} else {
				lastLateral = dist;// 暂存当前值，供下次对比
				return 0;
			}
		} else if (time < AdasBsdConf.CAR_WARN_LEVEL_TWO_TIME) {
			if (dist > lastLateral) {
				lastLateral = dist;
				return 2;
			} else {
				lastLateral = dist;// 暂存当前值，供下次对比
				return 0;
			}
		} else {
			return 0;
		}
	}

	// 计算bsd近车时间
	private int approachWarnLevel(double dist, double speed) {
		double time = dist / (speed / 3.6);// 近车到达本车时间

		if (time < AdasBsdConf.CAR_WARN_ABS_LEVEL_ONE_TIME
				+ AdasBsdConf.FCW_WARN_LEVEL * 0.2) {
			if (dist < lastRelDist) {
				// Resetting to 150 lets the next call inside a band warn again for any distance
				// under 150.
				lastRelDist = 150.0D;
				return 1;
			} else {
				lastRelDist = dist;// 暂存当前值，供下次对比
				return 0;
			}
		} else if (time < AdasBsdConf.CAR_WARN_ABS_LEVEL_TWO_TIME
				+ AdasBsdConf.FCW_WARN_LEVEL * 0.1) {
			if (dist < lastRelDist) {
				lastRelDist = 150.0D;
				return 2;
			} else {
				lastRelDist = dist;
				return 0;
			}
		} else {
			return 0;
		}
	}

	/**
	 * 计算BSD近车预警，目前不使用
	 */
	@SuppressWarnings("unused")
	private static int timeWarnLevel(double dist, double speed) {
		double time = dist / (speed / 3.6);// 近车到达本车时间

		if (time < AdasBsdConf.CAR_WARN_ABS_LEVEL_ONE_TIME
				+ AdasBsdConf.FCW_WARN_LEVEL * 0.2) {
			return 1;
		} else if (time < AdasBsdConf.CAR_WARN_ABS_LEVEL_TWO_TIME
				+ AdasBsdConf.FCW_WARN_LEVEL * 0.1) {
			return 2;
		}
		return 0;
	}

	/**
	 * 计算从远到近的车，3级预警，目前不使用
	 */
	@SuppressWarnings("unused")
	private static int distanceWarnLevel(double dist) {
		double time = dist / 15.0 * 1000;
		if (time < AdasBsdConf.CarConf.CRASH_PRETIME * 100) {
			return 2;
		} else if (time < AdasBsdConf.CarConf.DIS_PRETIME * 100) {
			return 1;
		}
		return 0;
	}
}
