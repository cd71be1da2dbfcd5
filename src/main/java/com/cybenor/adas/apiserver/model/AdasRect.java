/*
 * Holds a detected box as two points, t1 and br, plus an absolute distance, a flag for showing
 * that distance, and a state code; the constructor sets only the two points.
 */
package com.cybenor.adas.apiserver.model;

public class AdasRect {

	private AdasPoint t1;
	private AdasPoint br;
	private double absDis;
	
	
	public AdasRect(AdasPoint t1, AdasPoint br) {
		super();
		this.t1 = t1;
		this.br = br;
	}
	public AdasPoint getT1() {
		return t1;
	}
	public void setT1(AdasPoint t1) {
		this.t1 = t1;
	}
	public AdasPoint getBr() {
		return br;
	}
	public void setBr(AdasPoint br) {
		this.br = br;
	}
	public double getAbsDis() {
		return absDis;
	}
	public void setAbsDis(double absDis) {
		this.absDis = absDis;
	}
	public boolean isShowDis() {
		return showDis;
	}
	public void setShowDis(boolean showDis) {
		this.showDis = showDis;
	}
	private boolean showDis=true;//是否显示前车距离
	
	public int getCarState() {
		return carState;
	}
	public void setCarState(int carState) {
		this.carState = carState;
	}
	/**
	 * Stays -1 until set; MatDrawProcessMan copies it as the front-car state when it picks the
	 * first box without a lane check.
	 */
	private int carState = -1;
}
