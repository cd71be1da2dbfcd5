/*
 * Holds a double x and y plus two optional OpenCV points t and br, with equals and hashCode based
 * on x and y alone.
 */
package com.cybenor.adas.dao;

import org.opencv.core.Point;

public class XYPoint {
	private double x;
	private double y;
	private Point t;
	private Point br;

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}

	public XYPoint(double x, double y) {
		super();
		this.x = x;
		this.y = y;
	}

	public Point getT() {
		return t;
	}

	public void setT(Point t) {
		this.t = t;
	}

	public Point getBr() {
		return br;
	}

	public void setBr(Point br) {
		this.br = br;
	}

	public XYPoint(double x, double y, Point t, Point br) {
		super();
		this.x = x;
		this.y = y;
		this.t = t;
		this.br = br;
	}

	@Override
	public boolean equals(Object obj) {
		// Equal x and y make two XYPoints equal whatever their t and br; any other case falls back
		// to identity, and with double == a NaN coordinate never matches.
		if (obj instanceof XYPoint && ((XYPoint) obj).getX() == x && ((XYPoint) obj).getY() == y)
			return true;
		return super.equals(obj);
	}

	@Override
	public int hashCode() {
		// The hash combines the hashes of x and y with a factor of 31 on x, so (1,2) and (2,1)
		// usually hash apart.
		return 31 * Double.valueOf(x).hashCode() + Double.valueOf(y).hashCode();
	}

}
