/*
 * Turns car boxes into distance-tagged detections and raises closing-in alarms per zone. onCarData
 * converts each box's width to a distance and publishes the frame as detectInfo. evaluateWarnings
 * rates each box against the CRASH_PRETIME and DIS_PRETIME limits, sorts warned boxes into three
 * quads and keeps a distance history per quad. A zone alarms, marking its first warned box 103,
 * 102 or 101, when its newest distance is below the mean of its first two, at most once per
 * DIS_FREQVAL seconds. An alarm sets hold counts that make onCarData republish the warned frame
 * and make evaluateWarnings return early until onCarData counts them to zero.
 */
package com.cybenor.bsd.detect;

import android.content.Context;

import com.cybenor.adas.apiserver.model.AdasPoint;
import com.cybenor.adas.apiserver.model.AdasRect;
import com.cybenor.adas.apiserver.model.CdwDetectInfo;
import com.cybenor.adas.dao.CybeNorDetectData;
import com.cybenor.bsd.apiserver.AdasBsdConf;
import com.cybenor.bsd.detect2.WarnLevelCalc;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Point;

public final class CdwServerManager {
    private Context context;
    private WarnLevelCalc stateTracker;
    /**
     * Each list gets the distance of the first warned box in its zone on every evaluateWarnings
     * call. It is cleared after a closing-in alarm, once it holds more than 20 samples, or once
     * missLimit misses come in a row.
     */
    private List<Double> centerDistances = new ArrayList<>();
    private List<Double> rightDistances = new ArrayList<>();
    private List<Double> leftDistances = new ArrayList<>();
    private int missLimit = 5;
    /** How many onCarData calls show the warned frame after a closing-in alarm. */
    private int holdLimit = 5;
    /**
     * Counts calls in a row with no warned box in the zone. A hit resets it, but clearing does
     * not, so each further miss clears the already empty history again.
     */
    private int centerMissCount;
    private int rightMissCount;
    private int leftMissCount;
    /**
     * While any hold count is above zero, evaluateWarnings returns at once. Only onCarData counts
     * them down, one step per call.
     */
    private int centerHoldCount = 0;
    private int leftHoldCount = 0;
    private int rightHoldCount = 0;

    private CdwDetectInfo detectInfo;
    /**
     * The detection object that last raised an alarm, kept by reference with its 101, 102 or 103
     * box state.
     */
    private CdwDetectInfo lastWarnInfo;
    public final  CdwDetectInfo getDetectInfo() {
        return detectInfo;
    }
    private void setDetectInfo(CdwDetectInfo detectInfo) {
        this.detectInfo = detectInfo;
    }

    public CdwServerManager() {
        new WarnLevelCalc();
    }


    /**
     * Starts at 0, so a null first frame clears detectInfo at once.
     */
    private long lastDataTime = 0;
    /**
     * Publishes a new detection frame, with state becoming its show type. While a zone's alarm is
     * held, the warned frame replaces whatever was built here.
     */
    public final void onCarData(CybeNorDetectData carData,int state) {

        CdwDetectInfo car_rect = null;
        if(null!=carData){
            List<CybeNorDetectData.CarPointBean> carList = carData.getCarPoint();
            if(null!=carList){
                // An empty list still gives a non-null, empty result, so it counts as data and
                // resets lastDataTime.
                car_rect = new CdwDetectInfo();
                AdasRect rect_tmp;
                for (int i = 0; i < carList.size(); i++) {
                    rect_tmp = new AdasRect(new AdasPoint(carList.get(i).getX0(), carList.get(i).getY0()),
                            new AdasPoint(carList.get(i).getX1(), carList.get(i).getY1()));

                    double car_witdh = carList.get(i).getX1() - carList.get(i).getX0();
                    double car_dis =  distanceFromWidth(car_witdh);

                    rect_tmp.setAbsDis(car_dis);
                    rect_tmp.setShowDis(true);
                    // Every box takes the frame-wide car state. evaluateWarnings later overwrites
                    // it with its own rating.
                    rect_tmp.setCarState(carData.getCarState());
                    car_rect.carRects.add(rect_tmp);

                }
            }
        }
        if (car_rect != null) {
            lastDataTime = System.currentTimeMillis();
            detectInfo = car_rect;
            detectInfo.setShowType(state);

        } else {
            // Only a gap of more than 10 ms since the last data clears the result. A shorter gap
            // keeps the previous frame.
            if (System.currentTimeMillis() - lastDataTime > 10) {
                detectInfo = null;
            }
        }

        // Each active hold drops by one here, so after an alarm the warned frame is shown for
        // holdLimit calls. Alarms raised in the same call run down together.
        if (centerHoldCount > 0) {
            centerHoldCount--;
            detectInfo = lastWarnInfo;
        }
        if (rightHoldCount > 0) {
            rightHoldCount--;
            detectInfo = lastWarnInfo;
        }
        if (leftHoldCount > 0) {
            leftHoldCount--;
            detectInfo = lastWarnInfo;
        }

    }

    /**
     * Rates and zones the boxes of one frame and updates each zone's history. It writes the
     * rating, and on an alarm the alarm code, into the boxes of the passed object.
     */
    public final void evaluateWarnings(CdwDetectInfo cdwDetectInfo) {
        List<Integer> mainList = new ArrayList();//主事故车
        List<Integer> leftList = new ArrayList();//左事故车
        List<Integer> rightList = new ArrayList();//右事故车

        // An alarm pauses all evaluation, not just its own zone's, until onCarData has run the
        // holds down.
        if (centerHoldCount > 0 || rightHoldCount > 0 || leftHoldCount > 0) {
            return;
        }

        if (cdwDetectInfo != null && cdwDetectInfo.carRects.size() > 0) {
            for (int i = 0; i < cdwDetectInfo.carRects.size(); i++) {
                int statetmp = 0;
                AdasRect car_info = cdwDetectInfo.carRects.get(i);
                // Example: absDis 6 gives 6 / 15 * 1000 = 400. With CRASH_PRETIME at 5 the limit
                // is 500, so the box is rated 2. The crash limit is tested first, so a box under
                // both limits gets 2.
                double car_time = ((car_info.getAbsDis() / 15.0) * 1000);
                if (car_time < AdasBsdConf.CarConf.CRASH_PRETIME * 100) {
                    statetmp = 2;
                } else if (car_time < AdasBsdConf.CarConf.DIS_PRETIME * 100) {
                    statetmp = 1;
                }

                // A box under neither limit is rated 0 and is left out of every zone.
                car_info.setCarState(statetmp);

                // Only one point per box is tested (see inCenterZone). The three quads meet on
                // shared edges, and a point on a shared edge falls in the quad to its right.
                if(car_info.getCarState() > 0) {
                    if (inCenterZone(car_info)) {
                        mainList.add(i);
                    } else if (inRightZone(car_info)) {
                        rightList.add(i);
                    } else if (inLeftZone(car_info)) {
                        leftList.add(i);
                    }
                }

            }
            // Only the first warned box in the zone, by list order, feeds the history and can be
            // marked.
            if (mainList.size() > 0) {
                centerMissCount = 0;
                centerDistances.add(cdwDetectInfo.carRects.get(mainList.get(0)).getAbsDis());

                if (centerDistances.size() >= 2) {
                    // The alarm time is stamped before the test, so a check that finds no
                    // closing-in still starts a new DIS_FREQVAL wait.
                    if (System.currentTimeMillis() - centerAlarmTime > AdasBsdConf.CarConf.DIS_FREQVAL * 1000) {
                        centerAlarmTime = System.currentTimeMillis();
                        // Example: distances 10, 9.6, 8 give a mean of the first two of 9.8, and 8
                        // < 9.8 raises the alarm. With only two samples the test reduces to the
                        // second distance being below the first.
                        if (centerDistances.get(centerDistances.size() - 1) < (centerDistances.get(0) + centerDistances.get(1)) / 2) {
                            // 抛出
                            cdwDetectInfo.carRects.get(mainList.get(0)).setCarState(103);
                            centerHoldCount = holdLimit;
                            // A reference to the caller's object is kept, so onCarData republishes
                            // it with the 103 mark.
                            lastWarnInfo = cdwDetectInfo;
                            centerDistances.clear();
                        }
                    }
                    // A history that grows past 20 samples without an alarm starts over.
                    if (centerDistances.size() > 20) {
                        centerHoldCount = 0;
                        centerDistances.clear();
                    }
                }
            } else {
                // A hit resets the count, so missLimit misses in a row clear this zone's history.
                centerMissCount = centerMissCount + 1;
                if (centerMissCount >= missLimit) {
                    centerHoldCount = 0;
                    centerDistances.clear();
                }
            }

            // Same rules as the center zone, using the quad from inLeftZone, leftAlarmTime and
            // code 102.
            if (leftList.size() > 0) {
                leftMissCount = 0;
                leftDistances.add(cdwDetectInfo.carRects.get(leftList.get(0)).getAbsDis());

                if (leftDistances.size() >= 2) {
                    if (System.currentTimeMillis() - leftAlarmTime > AdasBsdConf.CarConf.DIS_FREQVAL * 1000) {
                        leftAlarmTime = System.currentTimeMillis();

                        if (leftDistances.get(leftDistances.size() - 1) < (leftDistances.get(0) + leftDistances.get(1)) / 2) {
                            // 抛出
                            cdwDetectInfo.carRects.get(leftList.get(0)).setCarState(102);
                            lastWarnInfo = cdwDetectInfo;
                            leftHoldCount = holdLimit;
                            leftDistances.clear();
                        }

                    }
                    if (leftDistances.size() > 20) {
                        leftHoldCount = 0;
                        leftDistances.clear();
                    }
                }
            } else {
                leftMissCount++;
                if (leftMissCount >= missLimit) {
                    leftHoldCount = 0;
                    leftDistances.clear();
                }
            }

            // Same rules again for the quad from inRightZone, with rightAlarmTime and code 101.
            if (rightList.size() > 0) {
                rightMissCount = 0;
                rightDistances.add(cdwDetectInfo.carRects.get(rightList.get(0)).getAbsDis());

                if (rightDistances.size() >= 2) {
                    if (System.currentTimeMillis() - rightAlarmTime > AdasBsdConf.CarConf.DIS_FREQVAL * 1000) {
                        rightAlarmTime = System.currentTimeMillis();

                        if (rightDistances.get(rightDistances.size() - 1) < (rightDistances.get(0) + rightDistances.get(1)) / 2) {
                            // 抛出
                            cdwDetectInfo.carRects.get(rightList.get(0)).setCarState(101);
                            lastWarnInfo = cdwDetectInfo;
                            rightHoldCount = holdLimit;
                            rightDistances.clear();
                        }
                    }
                    if (rightDistances.size() > 20) {
                        rightHoldCount = 0;
                        rightDistances.clear();
                    }
                }
            } else {
                rightMissCount++;
                if (rightMissCount >= missLimit) {
                    rightHoldCount = 0;
                    rightDistances.clear();
                }
            }
        } else {
            // A null or empty frame counts as a miss in all three zones.
            centerMissCount++;
            if (centerMissCount >= missLimit) {
                centerHoldCount = 0;
                centerDistances.clear();
            }
            rightMissCount++;
            if (rightMissCount >= missLimit) {
                rightHoldCount = 0;
                rightDistances.clear();
            }
            leftMissCount++;
            if (leftMissCount >= missLimit) {
                leftHoldCount = 0;
                leftDistances.clear();
            }
        }


    }


    /**
     * Last time in ms each zone's closing-in test ran. There is one per zone, so the zones are
     * rate-limited separately.
     */
    private long centerAlarmTime;
    private long rightAlarmTime;
    private long leftAlarmTime;
    /**
     * Same conversion as the loop in onCarData, returning null when the data or its box list is
     * null.
     */
    private static CdwDetectInfo buildCarInfo(CybeNorDetectData carData) {
        CdwDetectInfo car_rect = new CdwDetectInfo();
        if(null==carData) return null;
        List<CybeNorDetectData.CarPointBean> carList = carData.getCarPoint();
        if(null==carList)  return null;
        for (int i = 0; i < carList.size(); i++) {
            AdasRect rect_tmp = new AdasRect(new AdasPoint(carList.get(i).getX0(), carList.get(i).getY0()),
                    new AdasPoint(carList.get(i).getX1(), carList.get(i).getY1()));
            double car_witdh = carList.get(i).getX1() - carList.get(i).getX0();
            double car_dis = distanceFromWidth(car_witdh);
            rect_tmp.setAbsDis(car_dis);
            rect_tmp.setShowDis(true);
            rect_tmp.setCarState(carData.getCarState());
            car_rect.carRects.add(rect_tmp);
        }
        return car_rect;
    }

    //根据车宽，计算距离，成像车辆实际宽度1.8m
    private static double distanceFromWidth(double width) {
        // Narrower boxes give larger distances. Example: with CONVERT_PARA 1000 and CAR_HEAD 2, a
        // box 180 wide gives 1000 * 0.01 - 2 = 8. A zero width divides by 0.0, so the result is
        // not finite.
        return AdasBsdConf.CONVERT_PARA * (1.8 / width) - AdasBsdConf.CAR_HEAD;
    }


    /**
     * Tests the point with x halfway between getT1() and getBr() and y from getBr(). The quad
     * spans x 460 to 920 at the top and 460 to 660 at the bottom of a 1920-wide frame. It is
     * shifted by how far VP_X/VP_Y, or centerX/centerY when VP_X is not positive, lie from 960,
     * 540.
     */
    private static boolean inCenterZone(AdasRect inData){
        double center_x = (inData.getT1().getX() + inData.getBr().getX()) / 2.0;
        double center_y = inData.getBr().getY();
        Point midPoint = new Point(center_x, center_y);
        double vp_x_delta, vp_y_delta;
        List<Point> polygon = new ArrayList<>();

        // Any width other than 1920 uses the 640, 360 reference and the second set of corners
        // below. Example: VP_X 1000 and VP_Y 520 at width 1920 give a shift of (40, -20).
        if (AdasBsdConf.IN_FRAME_WIDTH == 1920) {
            if (AdasBsdConf.VP_X > 0) {
                vp_x_delta = AdasBsdConf.VP_X - 960;
                vp_y_delta = AdasBsdConf.VP_Y - 540;
            } else {
                vp_x_delta = AdasBsdConf.centerX - 960;
                vp_y_delta = AdasBsdConf.centerY - 540;
            }
        } else {
            if (AdasBsdConf.VP_X > 0) {
                vp_x_delta = AdasBsdConf.VP_X - 640;
                vp_y_delta = AdasBsdConf.VP_Y - 360;
            } else {
                vp_x_delta = AdasBsdConf.centerX - 640;
                vp_y_delta = AdasBsdConf.centerY - 360;
            }
        }

        Point p0, p1, p2, p3;
        if (AdasBsdConf.IN_FRAME_WIDTH == 1920) {
            //格子点
            p0 = new Point(vp_x_delta + 460, vp_y_delta + 440);
            p1 = new Point(vp_x_delta + 920, vp_y_delta + 440);
            p2 = new Point(vp_x_delta + 460, vp_y_delta + 850);
            p3 = new Point(vp_x_delta + 660, vp_y_delta + 850);
        }else{
            //格子点
            p0 = new Point(vp_x_delta + 307, vp_y_delta + 293);
            p1 = new Point(vp_x_delta + 613, vp_y_delta + 293);
            p2 = new Point(vp_x_delta + 307, vp_y_delta + 566);
            p3 = new Point(vp_x_delta + 440, vp_y_delta + 566);
        }

        // Corners go top-left, bottom-left, bottom-right, top-right, so the edges trace the
        // outline without crossing.
        polygon.add(p0);
        polygon.add(p2);
        polygon.add(p3);
        polygon.add(p1);

        int i, j, nvert = polygon.size();
        boolean oddNodes = false;

        // Even-odd ray test: each non-horizontal edge whose y span holds the point's y, and that
        // crosses that y to the right of the point, flips the result. The half-open y span counts
        // a vertex shared by two edges once.
        for (i = 0, j = nvert - 1; i < nvert; j = i++) {
            if ((polygon.get(i).y == polygon.get(j).y)) continue;

            boolean condition1 = midPoint.y < Math.min(polygon.get(i).y, polygon.get(j).y);
            if (condition1) continue;

            boolean condition2 = midPoint.y >= Math.max(polygon.get(i).y, polygon.get(j).y);
            if (condition2) continue;

            // Example with zero shift: point (560, 600) meets edge (660, 850)-(920, 440) at x =
            // 660 + (-250 * 260) / (-410), about 818.5, which is right of 560. The edge at x 460
            // is not right of it, so one crossing means inside.
            if (((midPoint.y - polygon.get(j).y) * (polygon.get(i).x - polygon.get(j).x) / (polygon.get(i).y - polygon.get(j).y) + polygon.get(j).x) > midPoint.x) {
                oddNodes = !oddNodes;
            }
        }

        return oddNodes;
    }

    /**
     * Same test against the quad spanning x 1000 to 1460 at the top and 1260 to 1460 at the bottom
     * of a 1920-wide frame. Its left edge is the right edge of inLeftZone's quad.
     */
    private static boolean inRightZone(AdasRect inData){
        double center_x = (inData.getT1().getX() + inData.getBr().getX()) / 2.0;
        double center_y = inData.getBr().getY();
        Point midPoint = new Point(center_x, center_y);
        double vp_x_delta, vp_y_delta;
        List<Point> polygon = new ArrayList<>();

        if (AdasBsdConf.IN_FRAME_WIDTH == 1920) {
            if (AdasBsdConf.VP_X > 0) {
                vp_x_delta = AdasBsdConf.VP_X - 960;
                vp_y_delta = AdasBsdConf.VP_Y - 540;
            } else {
                vp_x_delta = AdasBsdConf.centerX - 960;
                vp_y_delta = AdasBsdConf.centerY - 540;
            }
        } else {
            if (AdasBsdConf.VP_X > 0) {
                vp_x_delta = AdasBsdConf.VP_X - 640;
                vp_y_delta = AdasBsdConf.VP_Y - 360;
            } else {
                vp_x_delta = AdasBsdConf.centerX - 640;
                vp_y_delta = AdasBsdConf.centerY - 360;
            }
        }

        Point p0, p1, p2, p3;
        if (AdasBsdConf.IN_FRAME_WIDTH == 1920) {
            //格子点
            p0 = new Point(vp_x_delta + 1000, vp_y_delta + 440);
            p1 = new Point(vp_x_delta + 1460, vp_y_delta + 440);
            p2 = new Point(vp_x_delta + 1260, vp_y_delta + 850);
            p3 = new Point(vp_x_delta + 1460, vp_y_delta + 850);
        }else{
            //格子点
            p0 = new Point(vp_x_delta + 666, vp_y_delta + 293);
            p1 = new Point(vp_x_delta + 970, vp_y_delta + 293);
            p2 = new Point(vp_x_delta + 840, vp_y_delta + 566);
            p3 = new Point(vp_x_delta + 970, vp_y_delta + 566);
        }

        polygon.add(p0);
        polygon.add(p2);
        polygon.add(p3);
        polygon.add(p1);

        int i, j, nvert = polygon.size();
        boolean oddNodes = false;

        for (i = 0, j = nvert - 1; i < nvert; j = i++) {
            if ((polygon.get(i).y == polygon.get(j).y)) continue;

            boolean condition1 = midPoint.y < Math.min(polygon.get(i).y, polygon.get(j).y);
            if (condition1) continue;

            boolean condition2 = midPoint.y >= Math.max(polygon.get(i).y, polygon.get(j).y);
            if (condition2) continue;

            if (((midPoint.y - polygon.get(j).y) * (polygon.get(i).x - polygon.get(j).x) / (polygon.get(i).y - polygon.get(j).y) + polygon.get(j).x) > midPoint.x) {
                oddNodes = !oddNodes;
            }
        }

        return oddNodes;
    }

    /**
     * Same test against the quad between the other two: x 920 to 1000 at the top and 660 to 1260
     * at the bottom of a 1920-wide frame, sharing an edge with each.
     */
    private static boolean inLeftZone(AdasRect inData){
        double center_x = (inData.getT1().getX() + inData.getBr().getX()) / 2.0;
        double center_y = inData.getBr().getY();
        Point midPoint = new Point(center_x, center_y);
        double vp_x_delta, vp_y_delta;
        List<Point> polygon = new ArrayList<>();

        if (AdasBsdConf.IN_FRAME_WIDTH == 1920) {
            if (AdasBsdConf.VP_X > 0) {
                vp_x_delta = AdasBsdConf.VP_X - 960;
                vp_y_delta = AdasBsdConf.VP_Y - 540;
            } else {
                vp_x_delta = AdasBsdConf.centerX - 960;
                vp_y_delta = AdasBsdConf.centerY - 540;
            }
        } else {
            if (AdasBsdConf.VP_X > 0) {
                vp_x_delta = AdasBsdConf.VP_X - 640;
                vp_y_delta = AdasBsdConf.VP_Y - 360;
            } else {
                vp_x_delta = AdasBsdConf.centerX - 640;
                vp_y_delta = AdasBsdConf.centerY - 360;
            }
        }

        Point p0, p1, p2, p3;
        if (AdasBsdConf.IN_FRAME_WIDTH == 1920) {
            //格子点
            p0 = new Point(vp_x_delta + 920, vp_y_delta + 440);
            p1 = new Point(vp_x_delta + 1000, vp_y_delta + 440);
            p2 = new Point(vp_x_delta + 660, vp_y_delta + 850);
            p3 = new Point(vp_x_delta + 1260, vp_y_delta + 850);
        }else{
            //格子点
            p0 = new Point(vp_x_delta + 613, vp_y_delta + 293);
            p1 = new Point(vp_x_delta + 666, vp_y_delta + 293);
            p2 = new Point(vp_x_delta + 440, vp_y_delta + 566);
            p3 = new Point(vp_x_delta + 840, vp_y_delta + 566);
        }

        polygon.add(p0);
        polygon.add(p2);
        polygon.add(p3);
        polygon.add(p1);

        int i, j, nvert = polygon.size();
        boolean oddNodes = false;

        for (i = 0, j = nvert - 1; i < nvert; j = i++) {
            if ((polygon.get(i).y == polygon.get(j).y)) continue;

            boolean condition1 = midPoint.y < Math.min(polygon.get(i).y, polygon.get(j).y);
            if (condition1) continue;

            boolean condition2 = midPoint.y >= Math.max(polygon.get(i).y, polygon.get(j).y);
            if (condition2) continue;

            if (((midPoint.y - polygon.get(j).y) * (polygon.get(i).x - polygon.get(j).x) / (polygon.get(i).y - polygon.get(j).y) + polygon.get(j).x) > midPoint.x) {
                oddNodes = !oddNodes;
            }
        }

        return oddNodes;
    }

}
