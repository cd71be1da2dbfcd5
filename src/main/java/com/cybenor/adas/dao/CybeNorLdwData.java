/*
 * Mutable holder for one result: ints vpy0 and vpy1, a departure value, a line count, three lists
 * of integer points (right, left and virtaul lines) and a double time. Each value is read and
 * written through its own plain getter and setter. The points are inner-class instances, so each
 * needs an enclosing CybeNorLdwData. Nothing here ties line_count to the sizes of the lists.
 */
package com.cybenor.adas.dao;

import java.util.List;

public class CybeNorLdwData {

	private int vpy0;
	private int vpy1;
	private int departure_value;
	private int line_count;
	/**
	 * The lists stay null until set and are kept by reference, so a caller that changes a list it
	 * passed in or got back changes this object too.
	 */
	private List<CybeNorPoint> right_line;
	private List<CybeNorPoint> left_line;
	private List<CybeNorPoint> virtaul_line;
	/**
	 * Stays 0.0 until setTime is called.
	 */
	private double time;


	public double getTime() {
		return time;
	}
	public void setTime(double time) {
		this.time = time;
	}
	public int getVpy0() {
		return vpy0;
	}
	public void setVpy0(int vpy0) {
		this.vpy0 = vpy0;
	}
	public int getVpy1() {
		return vpy1;
	}
	public void setVpy1(int vpy1) {
		this.vpy1 = vpy1;
	}
	public int getDeparture_value() {
		return departure_value;
	}
	public void setDeparture_value(int departure_value) {
		this.departure_value = departure_value;
	}
	public List<CybeNorPoint> getRight_line() {
		return right_line;
	}
	public void setRight_line(List<CybeNorPoint> right_line) {
		this.right_line = right_line;
	}
	public List<CybeNorPoint> getLeft_line() {
		return left_line;
	}
	public void setLeft_line(List<CybeNorPoint> left_line) {
		this.left_line = left_line;
	}
	public int getLine_count() {
		return line_count;
	}
	public void setLine_count(int line_count) {
		this.line_count = line_count;
	}
	public List<CybeNorPoint> getVirtaul_line() {
		return virtaul_line;
	}
	public void setVirtaul_line(List<CybeNorPoint> virtaul_line) {
		this.virtaul_line = virtaul_line;
	}
	/**
	 * A non-static inner class: each instance needs an enclosing CybeNorLdwData, as in data.new
	 * CybeNorPoint().
	 */
	public class CybeNorPoint{
		/**
		 * Both coordinates start at 0 and can only be set through the setters, since there is no
		 * constructor that takes them.
		 */
		private int x;
		private int y;

		public void setX(int x) {
			this.x = x;
		}

		public int getX() {
			return x;
		}
		
		public void setY(int y) {
			this.y = y;
		}

		public int getY() {
			return y;
		}
	}
}
