/*
 * Holds static configuration for the detection code in a final class with only static members.
 * AdasServer reads minLocationValue as the GPS-status threshold in isValidLocationState and writes
 * laneDetectRate in setLaneDetectRate. The public fields can be changed by any caller and apply
 * process-wide. The static block runs once, when the class is first used.
 */
package com.cybenor.adas.config;

import org.opencv.core.Scalar;

public final class ServerConstants {

	private static boolean initialized = false;

	/**
	 * 测试视频文件路径
	 */
	private static String testVideoPath = "/mnt/sdcard/20150115043842_front.mp4";

	private static int warnGapFrames = 50;

	private static int maxHistoryFrames = 200;

	private static int minConsecutiveFrames = 5;

	private static int reserveIntL;
	private static int reserveIntM;
	private static int reserveIntN;
	private static int reserveIntO;
	private static int reserveIntP;
	private static int reserveIntQ;
	private static int reserveIntR;
	private static int reserveIntS;

	/**
	 * Starts at 0 and is overwritten on each AdasServer.setLaneDetectRate call.
	 */
	public static int laneDetectRate;

	/**
	 * Public default of 10 that other code may change at runtime.
	 */
	public static int minWarnSpeed = 10;

	private static int frameCountA;
	private static int frameCountB;

	private static long lastActionTime;

	// 判断gps定位信号是否有效
	public static int minLocationValue = 0;

	/**
	 * ADAS 底层错误日志sd 卡存储路径
	 */
	private static String errorLogDir = "/calmadas/error/log/";

	private static int thresholdW;
	private static int thresholdX;
	private static int thresholdY;
	private static int thresholdZ;
	private static int thresholdA;
	private static int thresholdB;
	private static int thresholdC;
	private static int thresholdD;
	private static int thresholdE;
	private static int thresholdF;

	private static Scalar greenColor;
	private static Scalar redColor;
	private static Scalar orangeColor;
	private static Scalar blueColor;

	private static String serverPrimaryUrl;
	private static String serverSecondaryUrl;
	public static String activeUrl = "http://activation.vendor.example:5002/orderform/newactive";
	private static String bsdActiveUrl;
	public static String bsdActiveUrlPublic = "http://activation.vendor.example:5002/orderform/bsd/newactive";
	private static String reserveStringN;
	private static String reserveStringO;
	private static String reserveStringP;
	private static String reserveStringQ;

	static {
		new Scalar(0, 255, 0, 255);
		new Scalar(255, 0, 0, 255);
		new Scalar(240, 94, 15, 255);
		new Scalar(0, 0, 255, 255);
	}

}
