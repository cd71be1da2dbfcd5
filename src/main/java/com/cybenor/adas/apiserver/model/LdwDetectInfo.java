/*
 * Holds one lane-detection result: a state code, a LaneResultType result, six points, a display
 * type, two vpy values and a lane count. MatDrawProcessMan reads the state. It keeps the object
 * when the state is 1. On states 2 and 3 it sets the display type to 1 and may change the state to
 * 20 or 30.
 */
package com.cybenor.adas.apiserver.model;

import com.cybenor.adas.dao.LaneResultType;

public class LdwDetectInfo {
    public int getDetectState() {
        return detectState;                               //获取车道线检测状态
    }

    public void setDetectState(int detectState) {
        this.detectState = detectState;                          //设置车道线状态
    }

    private int detectState=0;
    private LaneResultType DetectResult;
    /**
     * Fixed at six slots, each null until a caller fills it.
     */
    public AdasPoint[] lineRect = new AdasPoint[6];

    public int getShowType() {
        return ShowType;
    }

    public void setShowType(int showType) {
        ShowType = showType;
    }

    private int ShowType = -1;

    private double vpy0;
    private double vpy1;
    private int laneCount;

    public LaneResultType getDetectResult() {
        return DetectResult;
    }

    public void setDetectResult(LaneResultType detectResult) {
        DetectResult = detectResult;
    }

    public double getVpy0() {
        return vpy0;
    }

    public void setVpy0(double vpy0) {
        this.vpy0 = vpy0;
    }

    public double getVpy1() {
        return vpy1;
    }

    public void setVpy1(double vpy1) {
        this.vpy1 = vpy1;
    }

    public int getLaneCount() {
        return laneCount;
    }

    public void setLaneCount(int laneCount) {
        this.laneCount = laneCount;
    }
}
