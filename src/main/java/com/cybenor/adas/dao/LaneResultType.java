package com.cybenor.adas.dao;

/**
 * Lane result by departure value: -1 calibration, 0 nothing, 1 normal, 2 left, 3 right, 4 line.
 */
public enum LaneResultType {
	calibration, nothing, normal, left, right, line
}
