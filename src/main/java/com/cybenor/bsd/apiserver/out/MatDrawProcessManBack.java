/*
 * Applies display rules to lane results and hands car detections to a CdwServerManager. A state-1
 * result is kept in lastLdwDetectInfo. Departure states 2 and 3 both get show type 1. A departure
 * that arrives within OUT_FREQVAL seconds of the last accepted one is rewritten to state 20 or 30.
 */
package com.cybenor.bsd.apiserver.out;

import com.cybenor.adas.apiserver.model.CdwDetectInfo;
import com.cybenor.adas.apiserver.model.LdwDetectInfo;
import com.cybenor.bsd.apiserver.AdasBsdConf;
import com.cybenor.bsd.detect.CdwServerManager;

@SuppressWarnings("ALL")
public class MatDrawProcessManBack {

    private CdwServerManager cdwServerManagerBack;
    private LdwDetectInfo lastLdwDetectInfo;
    /**
     * Time in ms of the last departure that kept its state. Left and right departures share it, so
     * an accepted left departure also holds back a right one.
     */
    private long DrawLockTime;

    public MatDrawProcessManBack(CdwServerManager cdwServerManagerBack){
        this.cdwServerManagerBack = cdwServerManagerBack;
    }

    public void ProcessLaneValue(LdwDetectInfo curLdwDetectInfo){
        try {
            if(curLdwDetectInfo != null){
                switch (curLdwDetectInfo.getDetectState()){
                    case -1://车道线标定
                        break;
                    case 0://未检测到车道线
                        break;
                    case 1://正常
                        lastLdwDetectInfo = curLdwDetectInfo;
                        break;
                    case 2://预左移
                        // Example: with OUT_FREQVAL at 2, a left departure 1500 ms after the last
                        // accepted one becomes state 20. One at 2500 ms keeps state 2 and restarts
                        // the window.
                        if (System.currentTimeMillis() - DrawLockTime  > AdasBsdConf.LaneConf.OUT_FREQVAL * 1000) {
                            DrawLockTime = System.currentTimeMillis();
                            curLdwDetectInfo.setShowType(1);
                        }else{
                            curLdwDetectInfo.setShowType(1);
                            curLdwDetectInfo.setDetectState(20);
                        }

                        break;
                    case 3://预右移
                        if (System.currentTimeMillis() - DrawLockTime  > AdasBsdConf.LaneConf.OUT_FREQVAL * 1000) {
                            DrawLockTime = System.currentTimeMillis();
                            curLdwDetectInfo.setShowType(1);
                        }else{
                            curLdwDetectInfo.setShowType(1);
                            curLdwDetectInfo.setDetectState(30);
                        }

                        break;
                }
            }
        }catch (Exception e){
            // Any exception is printed and dropped, so the caller keeps the object in whatever
            // state it had reached.
            e.printStackTrace();
        }
    }

    /**
     * Only the car detection is used; the lane info and speed are not read.
     */
    public void ProcessCarValue(CdwDetectInfo curCdwDetectInfo, LdwDetectInfo curLdwDetectInfo, double speed) {
        cdwServerManagerBack.evaluateWarnings(curCdwDetectInfo);
    }
}
