/*
 * Holds the SDK's process-wide settings as public static fields that AdasServer and the detection
 * code read and write directly. It covers input frame size, the vanishing point, module on/off
 * switches, forward-collision and lane warning levels, and the current car speed. The nested
 * classes hold the default values of the per-mode warning settings. When nothing has been saved
 * yet, AdasServer joins each group's four values into a "speed,sensitivity,frequency,lead" string.
 */
package com.cybenor.adas.apiserver;

public class AdasConf {

	public static String SDK_VERSION = "V5.2.0";

	// 应用id
	public static String deptID = "YOUR_DEPT_ID";
	// 中心点x坐标
	public static double centerX = 0;
	// 中心点Y坐标
	public static double centerY = 0;

	// MAT 宽度
	public static double MAT_WIDHT = 0;
	// MAT 高度
	public static double MAT_HEIGHT = 0;
	// 视频截图宽度
	public static double FRAME_WIDHT = 0;
	// 视频截图高度
	public static double FRAME_HEIGHT = 0;
	// 视频mat分割比例
	public static double MAT_SCALE = 2;
	// 截图左上角x坐标
	public static double ROI_LEFT_X = 0;
	// 截图左上角y坐标
	public static double ROI_LEFT_Y = 0;
	// 截图宽度
	public static double ROI_WIDTH = 0;
	// 截图高度
	public static double ROI_HEIGHT = 0;

	// 运行模式 0 测试 1 线上
	public static int RUN_MODE = 1;

	// 输入视频宽度,高度
	public static String WIDTH_HEIGHT = "864*480";
	/**
	 * Kept in step with WIDTH_HEIGHT by AdasServer.setInputFrameWidthHeight, which rewrites all
	 * three together.
	 */
	public static int IN_FRAME_WIDTH = 864;
	public static int IN_FRAME_HEIGHT = 480;

	// 前车预警时间
	public static double CAR_WARN_LEVEL_ONE_TIME = 8.5;
	public static double CAR_WARN_LEVEL_TWO_TIME = 5.5;
	public static double CAR_WARN_ABS_LEVEL_ONE_TIME = 0.9;
	public static double CAR_WARN_ABS_LEVEL_TWO_TIME = 0.5;
	public static double CAR_LAUNCH_DIS = 4.0;
	public static double CHECK_TIMES = 1.0;
	public static double CAR_LAUNCH_ABS_DIS = 0.8;
	public static double CHECK_ABS_TIMES = 1.0;
	// 视频的灭点
	public static double VP_X = -1.0;
	/**
	 * Starts at -1, but the AdasServer constructor overwrites both values from saved preferences,
	 * or with 0 when none are saved. setInputFrameWidthHeight falls back to the frame centre only
	 * when VP_X is exactly 0.
	 */
	public static double VP_Y = -1.0;
	/**
	 * Copy of the active vanishing point: setVPInit and setVPPara copy VP_X/VP_Y here, and the
	 * automatic update in processCallBackData writes its new candidate here.
	 */
	public static double VP_X_TEMP = -1.0;
	public static double VP_Y_TEMP = -1.0;

	// 是否是激活
	public static boolean IS_ACTIVE = false;
	// 前车报警灵敏度
	public static int FCW_WARN_LEVEL = 3;
	/**
	 * Both levels are reloaded from preferences in the AdasServer constructor, defaulting to 3. In
	 * setFrontCarWarnSencitivity, 3 selects medium, lower values low and higher values high.
	 */
	public static int FCW_LAUNCH_LEVEL = 3;
	// gps距离转换时间秒的时候，距离系数
	public static double CONVERT_PARA = 800;
	// 本车车头标示
	public static double CAR_HEAD = 2;
	// 灭点跳变矫正值
	public static int REPAIR_PARA = 30;
	/** 校验灭点状态是否有效 */
	public static boolean CHECK_OK = false;
	/** 检测序列 */
	public static int DETECT_SEQUENCE = 100;// 前检测序列，ms
	/**
	 * The forward interval above gates processDataAsyn: a frame goes to detection only when at
	 * least that many milliseconds have passed since the last one sent, so 100 means at most about
	 * ten detections per second.
	 */
	public static int DETECT_SEQUENCE_BACK = 200;// 后检测序列，ms
	/** 车道线检测是否开启 */
	public static boolean LANE_DETECT_OPEN = false;
	/** 行车检测是否开启 */
	public static boolean CAR_DETECT_OPEN = false;
	/** 行人检测是否开启 */
	public static boolean PEO_DETECT_OPEN = false;
	/** 保存测试视频 */
	public static boolean SAVE_TEST_VIDEO = false;
	/** 设置ldw视频分析结果保存开关 */
	public static boolean POST_RUNING_ON = false;
	/** 设置车道报警敏感度 */
	public static float LANE_WARN_LEVEL = 0.75f;
	/** 车速 */
	public static double CAR_SPEED = 0.0;
	/** 车道左右变化 */
	public static boolean isSwitch = false;
	/** 灵敏度 */
	public static int senLevel = 5;
	/** 默认灵敏度 */
	public static int senLevel_default = 5;

	/**
	 * The four OUT_ values form the default "mode1" lane-departure string, for example "30,1,8,0"
	 * as speed, sensitivity, frequency, lead.
	 */
	public static class LaneConf {

		// 出线
		public static int OUT_PRESPEED = 30;
		public static int OUT_SENVAL = 1;
		public static int OUT_FREQVAL = 8;
		public static int OUT_PRETIME = 0;
		// 压线
		public static int SWITCH_PRESPEED = 0;
		public static int SWITCH_SENVAL = 0;
		public static int SWITCH_FREQVAL = 0;
		public static int SWITCH_PRETIME = 0;
	}

	/**
	 * DIS_ values give the default "mode2" distance string "5,1,5,15" and CRASH_ values the
	 * default "mode3" collision string "5,1,5,8".
	 */
	public static class CarConf {

		// 车距
		public static int DIS_PRESPEED = 5;
		public static int DIS_SENVAL = 1;
		public static int DIS_FREQVAL = 5;
		public static int DIS_PRETIME = 15;

		// 碰撞
		public static int CRASH_PRESPEED = 5;
		public static int CRASH_SENVAL = 1;
		public static int CRASH_FREQVAL = 5;
		public static int CRASH_PRETIME = 8;
	}

	/**
	 * Same four-field layout as CarConf's collision group.
	 */
	public static class PeoConf {

		public static int CRASH_PRESPEED = 5;
		public static int CRASH_SENVAL = 1;
		public static int CRASH_FREQVAL = 5;
		public static int CRASH_PRETIME = 8;
	}

}
