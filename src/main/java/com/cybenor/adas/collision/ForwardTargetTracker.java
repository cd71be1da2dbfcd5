/*
 * Picks the forward car from detected rectangles and decides, from successive distance readings,
 * whether the distance has passed a threshold enough times. The static methods choose the widest
 * candidate, either inside a band 90 pixels either side of the vanishing point (or the frame
 * centre when VP_X is not positive) or inside a lane polygon. The instance methods all share
 * hitCount, lastAbsDis and the reset flag. resetState clears them lazily on the next call after
 * requestReset.
 */
package com.cybenor.adas.collision;

import com.cybenor.adas.apiserver.AdasConf;
import com.cybenor.adas.apiserver.model.AdasRect;
import com.cybenor.adas.apiserver.model.CdwDetectInfo;
import com.cybenor.adas.apiserver.model.FrontCarInfo;
import com.cybenor.adas.apiserver.model.LdwDetectInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ForwardTargetTracker {

	/**
	 * Shared by every instance. It holds at most three samples, because addSpeedSample stops
	 * adding once three are stored and only clearSpeedHistory empties it.
	 */
	private static List<Double> speedHistory = new ArrayList<Double>();
	private static double avgSpeed = 0;

	/**
	 * Returns true when the new speed is more than 10 below the average of the first three stored
	 * samples, for example an average of 60 and a speed of 45. While the history is filling,
	 * avgSpeed stays 0 and the result is false.
	 */
	private static boolean addSpeedSample(double speed) {

		if (speedHistory.size() < 3) {
			speedHistory.add(speed);
			avgSpeed = 0;
		} else {
			avgSpeed = (speedHistory.get(0) + speedHistory.get(1) + speedHistory
					.get(2)) / 3;
			if (speed + 10 < avgSpeed)
				return true;
		}
		return false;
	}

	private static void clearSpeedHistory() {
		speedHistory.clear();
	}

	public static AdasRect selectCarRect(CdwDetectInfo rectInfo) {
		List<AdasRect> rects = rectInfo.carRects;
		if (rects == null || rects.size() == 0)
			return null;

		List<Integer> indexs = new ArrayList<Integer>();
		List<Double> width = new ArrayList<Double>();
		for (int idx = 0; idx < rects.size(); idx++) {
			AdasRect rect = rects.get(idx);

			// Takes the box's centre x. It must lie strictly within 90 of the reference x, so a
			// reference of 640 accepts values between 550 and 730, exclusive.
			double mx = (rect.getT1().getX() + rect.getBr().getX()) / 2;
			boolean isInCenter = mx > (AdasConf.VP_X > 0 ? AdasConf.VP_X
					: AdasConf.centerX) - 90
					&& mx < (AdasConf.VP_X > 0 ? AdasConf.VP_X
							: AdasConf.centerX) + 90;
			if (isInCenter) {
				indexs.add(idx);
				width.add(rect.getBr().getX() - rect.getT1().getX());
			}
		}

		if (indexs.size() <= 0)
			return null;
		else if (indexs.size() == 1) {
			return rects.get(indexs.get(0));
		} else {
			// The widest candidate wins. indexOf returns the first of equal widths, so ties go to
			// the lower index.
			int index = width.indexOf(Collections.max(width));
			return rects.get(indexs.get(index));
		}

	}

	private static boolean isInCenterBand(AdasRect rect) {
		double cx = (rect.getT1().getX() + rect.getBr().getX()) / 2;
		double lx = (AdasConf.VP_X > 0 ? AdasConf.VP_X : AdasConf.centerX) - 90;
		double rx = (AdasConf.VP_X > 0 ? AdasConf.VP_X : AdasConf.centerX) + 90;
		return cx > lx && cx < rx;
	}

	public static AdasRect selectCarRectInLane(CdwDetectInfo rectInfo,
			LdwDetectInfo laneRect) {
		List<AdasRect> rects = rectInfo.carRects;
		if (rects == null || rects.size() == 0)
			return null;

		List<Integer> indexs = new ArrayList<Integer>();
		List<Double> width = new ArrayList<Double>();
		for (int idx = 0; idx < rects.size(); idx++) {
			AdasRect rect = rects.get(idx);
			boolean isInCenter = isInLane(rect, laneRect);
			if (isInCenter) {
				indexs.add(idx);
				width.add(rect.getBr().getX() - rect.getT1().getX());
			}
		}

		if (indexs.size() <= 0)
			return null;
		else if (indexs.size() == 1) {
			return rects.get(indexs.get(0));
		} else {
			int index = width.indexOf(Collections.max(width));
			return rects.get(indexs.get(index));
		}

	}

	private static boolean isInLane(AdasRect rect, LdwDetectInfo laneRect) {
		double cx = (rect.getT1().getX() + rect.getBr().getX()) / 2;
		double cy = rect.getBr().getY();

		org.opencv.core.Point car = new org.opencv.core.Point(cx, cy);
		List<org.opencv.core.Point> poly = new ArrayList<org.opencv.core.Point>();
		double px = (AdasConf.VP_X > 0 ? AdasConf.VP_X : AdasConf.centerX);
		// The vertical reference uses VP_Y only when VP_X is positive, so both coordinates come
		// from the same source.
		double py = (AdasConf.VP_X > 0 ? AdasConf.VP_Y : AdasConf.centerY);
		// Needs lineRect to hold at least six points. The polygon runs along points 0 to 2 and 3
		// to 5, extended 100 upward at the outer ends and 300 downward where the two sides meet.
		if (laneRect != null && laneRect.getDetectState() == 1) {
			poly.add(new org.opencv.core.Point(laneRect.lineRect[0].getX(),
					laneRect.lineRect[0].getY() - 100));
			poly.add(laneRect.lineRect[0].convertPoint());
			poly.add(laneRect.lineRect[1].convertPoint());
			poly.add(laneRect.lineRect[2].convertPoint());
			poly.add(new org.opencv.core.Point(laneRect.lineRect[2].getX(),
					laneRect.lineRect[2].getY() + 300));
			poly.add(new org.opencv.core.Point(laneRect.lineRect[3].getX(),
					laneRect.lineRect[3].getY() + 300));
			poly.add(laneRect.lineRect[3].convertPoint());
			poly.add(laneRect.lineRect[4].convertPoint());
			poly.add(laneRect.lineRect[5].convertPoint());
			poly.add(new org.opencv.core.Point(laneRect.lineRect[5].getX(),
					laneRect.lineRect[5].getY() - 100));
		} else {
			// Without a detected lane, a fixed ten-point outline around the reference point is
			// used, widening from 30 across at the top to 180 at the bottom.
			org.opencv.core.Point lt = new org.opencv.core.Point(
					px - 15, py + 30 - 100);
			org.opencv.core.Point rt = new org.opencv.core.Point(
					px + 15, py + 30 - 100);

			org.opencv.core.Point ltb = new org.opencv.core.Point(px
					- 90, py + 150 + 300);
			org.opencv.core.Point rtb = new org.opencv.core.Point(px
					+ 90, py + 150 + 300);

			org.opencv.core.Point left_t = new org.opencv.core.Point(px
					- 25, py + 30);
			org.opencv.core.Point left_m = new org.opencv.core.Point(px
					- 40, py + 90);
			org.opencv.core.Point left_b = new org.opencv.core.Point(px
					- 90, py + 150);
			org.opencv.core.Point right_b = new org.opencv.core.Point(px
					+ 90, py + 150);
			org.opencv.core.Point right_m = new org.opencv.core.Point(px
					+ 40, py + 90);
			org.opencv.core.Point right_t = new org.opencv.core.Point(px
					+ 25, py + 30);

			poly.add(lt);
			poly.add(left_t);
			poly.add(left_m);
			poly.add(left_b);
			poly.add(ltb);
			poly.add(rtb);
			poly.add(right_b);
			poly.add(right_m);
			poly.add(right_t);
			poly.add(rt);
		}

		// ray-casting point-in-polygon test: odd crossing count means inside
		int k = 0;
		for (int i = 0; i < poly.size(); i++) {
			org.opencv.core.Point pi = poly.get(i);
			org.opencv.core.Point pj = poly.get((i + 1) % poly.size());

			// Skipping horizontal edges avoids dividing by zero, and the half-open y range counts
			// a shared vertex only once.
			if (pi.y != pj.y && car.y >= Math.min(pi.y, pj.y)
					&& car.y < Math.max(pi.y, pj.y)) {
				// Finds the x where the edge crosses the horizontal line through the point. Only
				// crossings to its right are counted.
				double howFar = (car.y - pi.y) * (pj.x - pi.x) / (pj.y - pi.y)
						+ pi.x;
				if (howFar > car.x)
					++k;
			}
		}
		return ((k % 2) == 1);
	}

	/**
	 * Starts true, so the first call to any counting method clears the state.
	 */
	private boolean needReset = true;

	private boolean isResetPending() {
		return needReset;
	}

	public final void requestReset() {
		needReset = true;
	}

	private double minDistance = 1000;
	/**
	 * A value of -1 means the baseline has not been taken yet. It is read from distanceList on the
	 * second call.
	 */
	private double firstDistance = -1;
	private int hitCount = 0;
	private List<Double> distanceList;

	public ForwardTargetTracker() {
		distanceList = new ArrayList<Double>();
	}

	private void resetState() {
		if (isResetPending()) {
			this.needReset = false;
			distanceList.clear();
			firstDistance = -1;
			minDistance = 1000;
			hitCount = 0;
			lastAbsDis = 0;
		}
	}

	/**
	 * Counts a hit when the distance is more than CAR_LAUNCH_DIS below the baseline and is a new
	 * minimum. On the first call the baseline is still -1, so a non-negative distance cannot hit.
	 */
	private boolean isLaunchedByDistance(double distance) {
		resetState();

		if (distanceList.size() > 0) {
			if (firstDistance < 0)
				firstDistance = distanceList.get(0);
		} else {
			distanceList.add(distance);
		}

		if (distance + AdasConf.CAR_LAUNCH_DIS < firstDistance
				&& distance < minDistance) {
			this.minDistance = distance;
			hitCount++;
		}

		if (hitCount >= AdasConf.CHECK_TIMES) {
			return true;
		}
		return false;
	}

	private double lastAbsDis = 0;

	public final boolean checkFrontCarApproach(FrontCarInfo frontCarInfo) {
		resetState();

		final double currAbsDis = frontCarInfo.getCarRect().getAbsDis();
		// The first reading becomes the baseline, and lastAbsDis is not updated here afterwards.
		// For example, a baseline of 5 counts any reading above 6.88 and below 21.
		if (lastAbsDis == 0) {
			lastAbsDis = currAbsDis;
		} else {
			if (currAbsDis > 3 - AdasConf.FCW_LAUNCH_LEVEL * 0.8
					&& currAbsDis > lastAbsDis + 1.88 && currAbsDis < 21) {
				hitCount++;
			}

			if (hitCount >= AdasConf.CHECK_ABS_TIMES) {
				// Flags a reset so the next call rebuilds the baseline and the count.
				needReset = true;
				return true;
			}
		}

		return false;
	}

	/**
	 * The first call stores the baseline and returns false. Later readings count when they exceed
	 * the baseline by the launch margin, which grows by 0.3 per FCW_LAUNCH_LEVEL, and also exceed
	 * the last counted reading.
	 */
	private boolean isLaunchedByAbs(double distance) {
		resetState();

		if (distanceList.size() > 0) {
			if (firstDistance < 0)
				firstDistance = distanceList.get(0);
		} else {
			distanceList.add(distance);
			return false;
		}

		if (distance > firstDistance + (AdasConf.CAR_LAUNCH_ABS_DIS
				+ (AdasConf.FCW_LAUNCH_LEVEL) * 0.3) && distance > lastAbsDis) {
			lastAbsDis = distance;
			hitCount++;
		}

		if (hitCount >= AdasConf.CHECK_ABS_TIMES) {
			return true;
		}
		return false;
	}
}
