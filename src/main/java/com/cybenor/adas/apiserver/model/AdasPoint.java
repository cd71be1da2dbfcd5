/*
 * Holds an immutable pair of doubles; convertPoint builds a new OpenCV Point from them on each
 * call.
 */
package com.cybenor.adas.apiserver.model;

import org.opencv.core.Point;

/**
 * A point in analysed-frame coordinates.
 */
public class AdasPoint {

	private double x;
	private double y;

	public AdasPoint(double x, double y) {
		super();
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public Point convertPoint() {
		return new Point(x, y);
	}
}
