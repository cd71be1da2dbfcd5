package com.cybenor.adas.dao;

import java.util.List;

/**
 * Vehicle part of the detector's JSON; the field names are its keys.
 */
public class CybeNorDetectData {

	private int carState;
	private List<CarPointBean> carPoint;

	public int getCarState() {
		return carState;
	}

	public List<CarPointBean> getCarPoint() {
		return carPoint;
	}

	/**
	 * One box: x0,y0 top left, x1,y1 bottom right.
	 */
	public static class CarPointBean {
		private int x0;
		private int y0;
		private int x1;
		private int y1;

		public int getX0() {
			return x0;
		}

		public int getY0() {
			return y0;
		}

		public int getX1() {
			return x1;
		}

		public int getY1() {
			return y1;
		}
	}
}
