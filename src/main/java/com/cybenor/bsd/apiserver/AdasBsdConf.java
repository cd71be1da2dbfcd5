/*
 * Holds the blind-spot pipeline's configuration as mutable public static fields, so every
 * component and every AdasBackServer instance reads and writes the same values. The fields cover
 * frame geometry, vanishing point, warning times and distances, and detection toggles. The nested
 * LaneConf, CarConf and PeoConf classes hold per-category thresholds. AdasBackServer writes the
 * frame size, vanishing point, warning level and speed here, and reads IS_ACTIVE and
 * DETECT_SEQUENCE_BACK.
 */
package com.cybenor.bsd.apiserver;

public class AdasBsdConf {
    public static String SDK_VERSION = "V6.1.1";

    public static String deptID = "qc_bsd";

    public static double centerX = 0;
    public static double centerY = 0;

    public static double MAT_WIDHT = 0;
    public static double MAT_HEIGHT = 0;

    public static double FRAME_WIDHT = 0;
    public static double FRAME_HEIGHT = 0;
    public static double MAT_SCALE = 2;

    public static double ROI_LEFT_X = 0;
    public static double ROI_LEFT_Y = 0;
    public static double ROI_WIDTH = 0;
    public static double ROI_HEIGHT = 0;
    public static int RUN_MODE = 1;

    /**
     * setInputFrameWidthHeight keeps this in the form "width*height", in step with IN_FRAME_WIDTH
     * and IN_FRAME_HEIGHT.
     */
    public static String WIDTH_HEIGHT = "864*480";
    public static int IN_FRAME_WIDTH = 864;
    public static int IN_FRAME_HEIGHT = 480;


    public static double CAR_WARN_LEVEL_ONE_TIME = 8.5;
    public static double CAR_WARN_LEVEL_TWO_TIME = 5.5;
    public static double CAR_WARN_ABS_LEVEL_ONE_TIME = 0.9;
    public static double CAR_WARN_ABS_LEVEL_TWO_TIME = 0.5;

    public static double CAR_LAUNCH_DIS = 4;
    public static double CHECK_TIMES = 1;

    public static double CAR_LAUNCH_ABS_DIS = 0.8;
    public static double CHECK_ABS_TIMES = 1;

    /**
     * Starts at -1, but the AdasBackServer constructor replaces it with the stored value or 0.
     * setInputFrameWidthHeight treats exactly 0 as unset and centres it.
     */
    public static double VP_X = -1;
    public static double VP_Y = -1;

    /**
     * Copied from VP_X and VP_Y by setVPPara and at start, but not by setVPParaAuto.
     */
    public static double VP_X_TEMP = -1;
    public static double VP_Y_TEMP = -1;

    /**
     * Checked for every frame; while it is false, each frame triggers a throttled activation
     * attempt.
     */
    public static boolean IS_ACTIVE = false;

    /**
     * Loaded from preferences with a default of 3, and kept within 1..5 by
     * setFrontCarWarnSencitivity.
     */
    public static int FCW_WARN_LEVEL = 3;
    public static int FCW_LAUNCH_LEVEL = 3;

    public static double CONVERT_PARA = 800;
    public static double CAR_HEAD =2;

    public static int REPAIR_PARA = 30;

    public static boolean CHECK_OK = false;

    public static int DETECT_SEQUENCE = 100;
    /**
     * Minimum milliseconds between frames forwarded to the detector; 250 allows at most 4 frames
     * per second.
     */
    public static int DETECT_SEQUENCE_BACK = 250;


    public static boolean LANE_DETECT_OPEN = false;
    public static boolean CAR_DETECT_OPEN = false;
    public static boolean PEO_DETECT_OPEN = false;

    public static boolean SAVE_TEST_VIDEO = false;

    public static boolean POST_RUNING_ON = false;

    public static float LANE_WARN_LEVEL = 0.75f;

    public static double CAR_SPEED = 15;

    public static class LaneConf{
        public static int OUT_PRESPEED = 30;
        public static int OUT_SENVAL = 1;
        public static int OUT_FREQVAL = 8;
        public static int OUT_PRETIME = 0;


        /**
         * These fields default to 0 until assigned.
         */
        public static int SWITCH_PRESPEED;
        public static int SWITCH_SENVAL;
        public static int SWITCH_FREQVAL;
        public static int SWITCH_PRETIME;
    }

    public static class CarConf{
        public static int CRASH_PRESPEED = 15;
        public static int CRASH_SENVAL = 1;
        public static int CRASH_FREQVAL = 5;
        public static int CRASH_PRETIME = 8;

        public static int DIS_PRESPEED = 15;
        public static int DIS_SENVAL = 1;
        /**
         * The default of 5 equals what setFrontCarWarnSencitivity derives for level 3 (11 − 6).
         */
        public static int DIS_FREQVAL = 5;
        public static int DIS_PRETIME = 12;
    }

    public static class PeoConf{
        public static int CRASH_PRESPEED = 5;
        public static int CRASH_SENVAL = 1;
        public static int CRASH_FREQVAL = 5;
        public static int CRASH_PRETIME = 8;
    }

    public static boolean isSwitch = false;
    public static int senLevel = 5;
    public static int senLevel_default = 5;

}
