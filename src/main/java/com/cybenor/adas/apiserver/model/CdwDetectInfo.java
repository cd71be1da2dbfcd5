package com.cybenor.adas.apiserver.model;

import java.util.ArrayList;
import java.util.List;

public class CdwDetectInfo {

	/**
	 * All vehicle boxes of one detection, in the order the detector gave them.
	 */
	public List<AdasRect> carRects = new ArrayList<AdasRect>();

	/**
	 * The car type of the detection: 1 when the lane was found, so the front car is chosen within
	 * the lane.
	 */
	private int ShowType = -1;
	private FrontCarInfo frontCarInfo;//前车信息

	public int getShowType() {
		return ShowType;
	}

	public void setShowType(int showType) {
		ShowType = showType;
	}

	public FrontCarInfo getFrontCarInfo() {
		return frontCarInfo;
	}

	public void setFrontCarInfo(FrontCarInfo frontCarInfo) {
		this.frontCarInfo = frontCarInfo;
	}
}
