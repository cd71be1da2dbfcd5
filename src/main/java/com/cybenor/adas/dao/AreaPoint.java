/*
 * Holds six OpenCV points, numbered 0 to 5, in one mutable object that the constructor fills all
 * at once and that has a getter and setter for each point.
 */
package com.cybenor.adas.dao;

import org.opencv.core.Point;

public class AreaPoint {

	/**
	 * Each point is stored as the reference passed in, with no copy, and null is accepted.
	 */
	private Point areaPoint0;
	private Point areaPoint1;
	private Point areaPoint2;
	private Point areaPoint3;
	private Point areaPoint4;
	private Point areaPoint5;

	public Point getAreaPoint0() {
		return areaPoint0;
	}

	public void setAreaPoint0(Point areaPoint0) {
		this.areaPoint0 = areaPoint0;
	}

	public Point getAreaPoint1() {
		return areaPoint1;
	}

	public void setAreaPoint1(Point areaPoint1) {
		this.areaPoint1 = areaPoint1;
	}

	public Point getAreaPoint2() {
		return areaPoint2;
	}

	public void setAreaPoint2(Point areaPoint2) {
		this.areaPoint2 = areaPoint2;
	}

	public Point getAreaPoint3() {
		return areaPoint3;
	}

	public void setAreaPoint3(Point areaPoint3) {
		this.areaPoint3 = areaPoint3;
	}

	public Point getAreaPoint4() {
		return areaPoint4;
	}

	public void setAreaPoint4(Point areaPoint4) {
		this.areaPoint4 = areaPoint4;
	}

	public Point getAreaPoint5() {
		return areaPoint5;
	}

	public void setAreaPoint5(Point areaPoint5) {
		this.areaPoint5 = areaPoint5;
	}

	/**
	 * No no-argument constructor is declared, so every AreaPoint must be built with all six
	 * points, any of which may be null.
	 */
	public AreaPoint(Point areaPoint0, Point areaPoint1, Point areaPoint2, Point areaPoint3, Point areaPoint4,
			Point areaPoint5) {
		super();
		this.areaPoint0 = areaPoint0;
		this.areaPoint1 = areaPoint1;
		this.areaPoint2 = areaPoint2;
		this.areaPoint3 = areaPoint3;
		this.areaPoint4 = areaPoint4;
		this.areaPoint5 = areaPoint5;
	}

}
