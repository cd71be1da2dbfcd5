/*
 * Carries the chosen front vehicle as MatDrawProcessMan fills it: its rectangle, a relative
 * distance, an absolute distance and a collision state code.
 */
package com.cybenor.adas.apiserver.model;

public class FrontCarInfo {

	private AdasRect carRect;//前车矩形信息
	/**
	 * MatDrawProcessMan stores the y value of the rectangle's br point here.
	 */
	private double carDis;//相对距离
	private double absDis;//绝对距离
	public AdasRect getCarRect() {
		return carRect;
	}
	public void setCarRect(AdasRect carRect) {
		this.carRect = carRect;
	}
	public double getCarDis() {
		return carDis;
	}
	public void setCarDis(double carDis) {
		this.carDis = carDis;
	}
	public double getAbsDis() {
		return absDis;
	}
	public void setAbsDis(double absDis) {
		this.absDis = absDis;
	}
	public int getFrontCarStateType() {
		return frontCarStateType;
	}
	public void setFrontCarStateType(int frontCarStateType) {
		this.frontCarStateType = frontCarStateType;
	}
	/**
	 * Set from the warner on the lane-based path, or from the rectangle's own state on the other
	 * path.
	 */
	private int frontCarStateType = -1;//前车碰撞状态
}
