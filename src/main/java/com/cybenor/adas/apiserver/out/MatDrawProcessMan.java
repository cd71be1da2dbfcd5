/*
 * Prepares detection results for drawing: lane results get throttled warning states, and car
 * results get one chosen front vehicle. ProcessLaneValue stores the latest state-1 lane result in
 * lastLdwDetectInfo. ProcessCarValue then hands that stored result to ForwardTargetTracker when it
 * picks the front car inside the lane, so it works with whatever lane result was stored last, or
 * null before any arrives. States 2 and 3 share one timestamp, DrawLockTime, so a warning in
 * either state starts the quiet interval for both.
 */
package com.cybenor.adas.apiserver.out;

import com.cybenor.adas.apiserver.AdasConf;
import com.cybenor.adas.apiserver.model.AdasRect;
import com.cybenor.adas.apiserver.model.CdwDetectInfo;
import com.cybenor.adas.apiserver.model.FrontCarInfo;
import com.cybenor.adas.apiserver.model.LdwDetectInfo;
import com.cybenor.adas.ldw.ForwardCollisionWarner;
import com.cybenor.adas.collision.ForwardTargetTracker;

import java.util.List;

public class MatDrawProcessMan {

    private ForwardCollisionWarner cdwServerManager;
    private int count_LanWarn=0;
    private boolean zhengchang_chedaoxian_status=false;
    /**
     * Null until a state-1 lane result arrives; used as the lane reference in selectCarRectInLane.
     */
    private LdwDetectInfo lastLdwDetectInfo;
    /**
     * Millisecond time of the last warning that started an interval; read and reset by both state
     * 2 and state 3.
     */
    private long DrawLockTime;

    public MatDrawProcessMan(ForwardCollisionWarner cdwServerManager) {
        this.cdwServerManager = cdwServerManager;
    }

    public void ProcessLaneValue(LdwDetectInfo ldwDetectInfo) { //处理车道线状态
        try {
            if (ldwDetectInfo == null){
                return;
            }
            switch (ldwDetectInfo.getDetectState()) { //处理车道线状态函数
                case 0:
                    break;
                case -1:
                    break;
                case 1: //保存最近一次车道线数据
                    lastLdwDetectInfo = ldwDetectInfo;
                    break;
                case 2:
                    // Example: with OUT_FREQVAL 3, a state-2 result 3500 ms after DrawLockTime
                    // resets the timer and stays 2, while one 1200 ms after becomes 20.
                    if ((System.currentTimeMillis() - DrawLockTime) > AdasConf.LaneConf.OUT_FREQVAL*1000) {   //超过报警间隔，重新计时
                        DrawLockTime = System.currentTimeMillis();
                        ldwDetectInfo.setShowType(1);
                    } else {                                        //报警间隔内
                        // Both branches set ShowType 1; only the state tells a fresh warning (2)
                        // from one inside the interval (20).
                        ldwDetectInfo.setShowType(1);
                        ldwDetectInfo.setDetectState(20);
                    }

                    break;
                case 3:
                    if ((System.currentTimeMillis() - DrawLockTime) > AdasConf.LaneConf.OUT_FREQVAL*1000) {
                        DrawLockTime = System.currentTimeMillis();
                        ldwDetectInfo.setShowType(1);
                    } else {
                        ldwDetectInfo.setShowType(1);
                        // Same throttle as state 2, but results inside the interval become 30.
                        ldwDetectInfo.setDetectState(30);
                    }

                    break;
            }
        }catch(Exception e){
            // Errors are printed and dropped; the caller gets no signal.
            e.printStackTrace();
        }
    }


    public void ProcessCarValue(CdwDetectInfo carInfo, LdwDetectInfo laneInfo, double speed){
        // Runs before the null check, so the warner receives the speed on every call, even without
        // cars.
        cdwServerManager.resetOnSpeed(speed);
        // When carInfo is not null, carRects must not be null either, because size() is called on
        // it directly.
        if (carInfo != null && carInfo.carRects.size() > 0) {

            //看前车框按照何种方式显示
            FrontCarInfo frontCarInfo = null;
            if (carInfo.getShowType() == 1) {   //结合车道线选取前车
                // Uses lastLdwDetectInfo, which may be null; a null rectangle leaves frontCarInfo
                // null, so nothing is stored on carInfo.
                AdasRect carRect = ForwardTargetTracker.selectCarRectInLane(carInfo, lastLdwDetectInfo);

                if (carRect != null) {
                    frontCarInfo = new FrontCarInfo();
                    frontCarInfo.setCarRect(carRect);
                    // Relative distance is the y of the br point; for example, br at y 420 gives
                    // carDis 420.
                    frontCarInfo.setCarDis(carRect.getBr().getY());
                    frontCarInfo.setAbsDis(carRect.getAbsDis());
                }
                if (frontCarInfo != null) {
                    // Only this path asks the warner for a state and copies the rectangle's
                    // absolute distance.
                    int carWarnType = cdwServerManager.getCarWarnType(frontCarInfo,speed);
                    frontCarInfo.setFrontCarStateType(carWarnType);
                }

            } else {
                // Takes the first rectangle in list order, with no lane check; absDis stays at its
                // default of 0.
                List<AdasRect> carRects = carInfo.carRects;//所有车辆矩形框
                if (carRects != null && carRects.size() != 0) {
                    AdasRect firstRect = carRects.get(0);
                    frontCarInfo = new FrontCarInfo();
                    frontCarInfo.setCarRect(firstRect);
                    frontCarInfo.setCarDis(firstRect.getBr().getY());
                    frontCarInfo.setFrontCarStateType(firstRect.getCarState());
                }
            }
            // When no front car was chosen, carInfo's front-car field is left as it was.
            if (frontCarInfo != null)
                carInfo.setFrontCarInfo(frontCarInfo);
        }
    }
}
