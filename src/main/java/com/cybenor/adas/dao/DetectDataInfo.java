/*
 * Pairs one CybeNorDetectData with one CybeNorLdwData and an int car type; the fields are
 * package-private, so classes in this package can set them without the setters.
 */
package com.cybenor.adas.dao;

public class DetectDataInfo {

	CybeNorDetectData carData;
	CybeNorLdwData laneData;
	int carType;
	
	public CybeNorDetectData getCarData() {
		return carData;
	}
	public void setCarData(CybeNorDetectData carData) {
		this.carData = carData;
	}
	public int getCarType() {
		return carType;
	}
	public void setCarType(int carType) {
		this.carType = carType;
	}
	public CybeNorLdwData getLaneData() {
		return laneData;
	}
	public void setLaneData(CybeNorLdwData laneData) {
		this.laneData = laneData;
	}
	
}
