/*
 * Picks vehicles from per-frame detection results and judges blind-spot and launch events from
 * them. Car selection (selectCenterCar, selectLaneCar) keeps no state: each keeps rectangles whose
 * x centre lies near the vanishing point, or whose bottom centre lies inside the polygon built by
 * isInDangerZone, and returns the widest. The distance checks share instance counters that reset
 * clears only while dirty is set. dirty starts true, is cleared by whichever check runs first, and
 * is set again by setDirty or when checkFrontLaunch fires. The speed history is static, so every
 * instance shares it.
 */
package com.cybenor.bsd.detect2;

import com.cybenor.adas.apiserver.model.AdasRect;
import com.cybenor.adas.apiserver.model.CdwDetectInfo;
import com.cybenor.adas.apiserver.model.FrontCarInfo;
import com.cybenor.adas.apiserver.model.LdwDetectInfo;
import com.cybenor.bsd.apiserver.AdasBsdConf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.opencv.core.Point;

/**
 * BSD检测辅助类
 * 选取中央车道及相邻车道的车辆，判断车辆是否在盲区内，并根据距离变化判断速度骤降和前车起步
 */
public final class BsdDetector {

    /**
     * Holds at most one entry: the first distance passed to checkLaunchDist or checkLaunchAbsDist
     * after a reset. refDist is copied from it.
     */
    private List<Double> distHistory = new ArrayList<>();// 距离缓存
    /**
     * -1 means not set. It is filled only on the call after the one that filled distHistory, so
     * that first call never counts a hit.
     */
    private double refDist = -1.0D;// 参考距离
    /**
     * Smallest distance counted so far by checkLaunchDist. It is 1000 after a reset, so any
     * counted distance under 1000 can lower it.
     */
    private double minDist = 1000.0D;// 向前帧最短距离
    /**
     * Shared by all three check methods and compared against CHECK_TIMES or CHECK_ABS_TIMES.
     */
    private int hitCount;// 触发计数
    /**
     * 0 means empty. checkFrontLaunch keeps its first distance here, while checkLaunchAbsDist
     * keeps the last distance it counted.
     */
    private double lastAbsDist;

    private int frameCount;

    /**
     * While set, the next check call clears all counters before using them.
     */
    private boolean dirty = true;// 原始数据更新标识

    /**
     * Static, so all detectors share it. It stops growing once it holds three samples.
     */
    private static List<Double> speedHistory = new ArrayList<>();// 速度历史缓存记录
    private static double avgSpeed = 0.0;

    /**
     * 速度变化判断
     *
     * @param speed 当前速度
     * @return true:骤降　false:不骤降
     */
    private static boolean isSpeedDropping(double speed) {
        boolean isDrop = false;int speedLevel = 10;
        if (speedHistory.size() < 3) {//如果数据未够
            // The first three calls only collect samples and return false.
            speedHistory.add(speed);
            avgSpeed = 0;
        } else {//如果数据够
            // Averages only the first three stored speeds; later speeds are compared but never
            // stored. Example: a history of 60, 58 and 62 averages 60, so 49 is a drop (49+10<60)
            // and 50 is not.
            avgSpeed = (speedHistory.get(0) + speedHistory.get(1) + speedHistory.get(2)) / 3;
            if (speed + speedLevel < avgSpeed) {//如果下降规定个数
                isDrop = true;
            } else {
                isDrop = false;
            }
        }
        return isDrop;
    }

    /**
     * 清空速度缓存
     */
    private static void clearSpeedHistory() {
        // Lets the next three speeds form a new baseline.
        speedHistory.clear();
    }

    /**
     * 选取中心附近宽度最大的车，返回框
     *
     * @param result 检测结果
     * @return 选中的框
     */
    private static AdasRect selectCenterCar(CdwDetectInfo result) {
        // Returns null for a missing or empty list; otherwise it returns an element of carRects
        // itself.
        if (null == result.carRects || result.carRects.size() == 0) {
            return null;
        }
        List<AdasRect> rects = result.carRects;

        List<Integer> indexList = new ArrayList<>();
        List<Double> widthes = new ArrayList<>();
        for (int i = 0; i < rects.size(); i++) {
            AdasRect rect = rects.get(i);
            // 目标点（车中心）在消失点左右90以内
            double centerX = AdasBsdConf.centerX;
            // A positive dynamic vanishing-point x overrides the configured centre.
            if (AdasBsdConf.VP_X > 0) {
                centerX = AdasBsdConf.VP_X;
            }
            double center = (rect.getT1().getX() + rect.getBr().getX()) / 2;
            // Open interval. With centerX 640, a box spanning 600..700 has centre 650 and is kept;
            // a box centred at 730 is not.
            boolean isIn = center > (centerX - 90)
                    && center < (centerX + 90);
            if (isIn) {
                indexList.add(i);
                widthes.add(rect.getBr().getX() - rect.getT1().getX());
            }
        }
        if (indexList.size() <= 0) {
            return null;
        } else if (indexList.size() == 1) {
            return rects.get(indexList.get(0));
        } else {
            // The widest box wins. On equal widths indexOf returns the first match, which is the
            // earliest box in carRects.
            return rects.get(indexList.get(widthes.indexOf(Collections.max(widthes))));
        }
    }

    /**
     * 是否在中央车道
     *
     * @param rect 车辆框
     * @return 是否在中央车道
     */
    private static boolean isInCenterLane(AdasRect rect) {
        double centerX = AdasBsdConf.centerX;
        if (AdasBsdConf.VP_X > 0) {
            centerX = AdasBsdConf.VP_X;
        }
        // Same open ±90 window test as in selectCenterCar.
        double center = (rect.getT1().getX() + rect.getBr().getX()) / 2;
        boolean isIn = center > (centerX - 90)
                && center < (centerX + 90);
        return isIn;

    }

    /**
     * 选取车道辅助中靠近左右车道的车，返回框（紧邻车道）
     *
     * @param vechileResult 检测结果
     * @return 选中的框
     */
    private static AdasRect selectLaneCar(CdwDetectInfo vechileResult, LdwDetectInfo ldwResult) {
        if (null == vechileResult.carRects
                || vechileResult.carRects.size() == 0) {
            return null;
        }
        List<AdasRect> rects = vechileResult.carRects;

        List<Integer> indexList = new ArrayList<>();
        List<Double> widthes = new ArrayList<>();
        for (int i = 0; i < rects.size(); i++) {
            AdasRect rect = rects.get(i);
            // 目标点（车下沿中心点）在虚拟区域内
            boolean isIn = isInDangerZone(rect, ldwResult);
            // Unlike selectCenterCar, this tests the bottom-centre point against the zone polygon,
            // whose shape depends on ldwResult.
            if (isIn) {
                indexList.add(i);
                widthes.add(rect.getBr().getX() - rect.getT1().getX());
            }
        }
        if (indexList.size() <= 0) {
            return null;
        } else if (indexList.size() == 1) {
            return rects.get(indexList.get(0));
        } else {
            //取宽度最大的车，为距离最近的车
            return rects.get(indexList.get(widthes.indexOf(Collections.max(widthes))));
        }
    }

    /**
     * 是否在盲区
     *
     * @param rect 相邻车道车
     * @return 是否在盲区
     */
    private static boolean isInDangerZone(AdasRect rect, LdwDetectInfo ldwResult) {
        // 目标点（车下沿中心点）
        Point centerPoint =
                new Point((rect.getT1().getX() + rect.getBr().getX()) / 2, rect.getBr().getY());

        //有车道识别结果时用车道线的点围成预警区域，否则按消失点生成固定区域
        List<Point> dPoints = new ArrayList<Point>();

        // Both coordinates switch to the dynamic vanishing point together when VP_X is positive.
        double centerY = AdasBsdConf.centerY;
        double centerX = AdasBsdConf.centerX;
        // 使用动态消失点
        if (AdasBsdConf.VP_X > 0) {
            centerX = AdasBsdConf.VP_X;
            centerY = AdasBsdConf.VP_Y;
        }

        //识别到车道线时才使用车道线，两端向上延伸100、向下延伸300
        if (null != ldwResult && ldwResult.getDetectState() == 1) {
            // Requires lineRect to hold at least six points. They are used in order 0,1,2 and then
            // 3,4,5, with an offset copy added before and after each run, which gives a ten-point
            // polygon.
            dPoints.add(new Point(ldwResult.lineRect[0].getX(), //left下
                    ldwResult.lineRect[0].getY() - 100));
            dPoints.add(ldwResult.lineRect[0].convertPoint()); //left下
            dPoints.add(ldwResult.lineRect[1].convertPoint()); //left上
            dPoints.add(ldwResult.lineRect[2].convertPoint()); //right上
            dPoints.add(new Point(ldwResult.lineRect[2].getX(),  //right上
                    ldwResult.lineRect[2].getY() + 300));

            dPoints.add(new Point(ldwResult.lineRect[3].getX(),//left下1
                    ldwResult.lineRect[3].getY() + 300));
            dPoints.add(ldwResult.lineRect[3].convertPoint());//left下1
            dPoints.add(ldwResult.lineRect[4].convertPoint());//left上1
            dPoints.add(ldwResult.lineRect[5].convertPoint());//right上1
            dPoints.add(new Point(ldwResult.lineRect[5].getX(),//right上1
                    ldwResult.lineRect[5].getY() - 100));
        } else {
            // A fixed ten-point outline symmetric about centerX. With centerX 640 and centerY 360,
            // the points added below run (625,290), (615,390), (600,450), (550,510), (550,810),
            // (730,810), (730,510), (680,450), (665,390), (655,290).
            Point p2 = new Point(centerX - 15, centerY + 30 - 100); //前上
            Point p3 = new Point(centerX + 15, centerY + 30 - 100); //前上
            Point p1 = new Point(centerX - 90, centerY + 150 + 300); //前下
            Point p7 = new Point(centerX + 90, centerY + 150 + 300); //前下


            Point p4 = new Point(centerX - 25, centerY + 30); //后上
            Point p6 = new Point(centerX - 40, centerY + 90); //后

            Point p5 = new Point(centerX - 90, centerY + 150); //后下

            Point p8 = new Point(centerX + 90, centerY + 150); //后下
            Point p9 = new Point(centerX + 40, centerY + 90); //后
            Point p10 = new Point(centerX + 25, centerY + 30); //后上

            // Insertion order defines the edges the ray test walks, so the points must be added in
            // outline order.
            dPoints.add(p2);
            dPoints.add(p4);
            dPoints.add(p6);
            dPoints.add(p5);

            dPoints.add(p1);
            dPoints.add(p7);
            dPoints.add(p8);
            dPoints.add(p9);
            dPoints.add(p10);
            dPoints.add(p3);
        }

        // 射线法
        // 判断车辆是否在盲区内，使用射线法来画一条射线，来确定交点的个数
        // 如果交点是单数，说明在区域内，反之则不在区域内
        int count = 0;
        // Example with the fixed outline and target (640,500): only edges (600,450)-(550,510) and
        // (730,510)-(680,450) span y 500. Their crossings are at x≈558 and x≈722, and only 722
        // lies right of 640, so count is 1 and the point is inside.
        for (int i = 0; i < dPoints.size(); i++) {
            Point p1 = dPoints.get(i);
            // The modulo closes the polygon from the last point back to the first. The half-open y
            // range counts a shared vertex once, and horizontal edges are skipped before their
            // slope would divide by zero.
            Point p2 = dPoints.get((i + 1) % dPoints.size());
            // 目标点必须在边的高度范围内
            if (p1.y == p2.y
                    || centerPoint.y < Math.min(p1.y, p2.y)
                    || centerPoint.y >= Math.max(p1.y, p2.y)) {
                continue;
            }
            // 水平射线与该边交点的x坐标
            double x = (centerPoint.y - p1.y) * (p2.x - p1.x) / (p2.y - p1.y) + p1.x;
            // 是否在交点左边
            if (x > centerPoint.x) {
                count++;
            }
        }

        return count % 2 == 1;
    }

    private boolean isDirty() {
        return dirty;
    }

    private void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /**
     * 判断距离缓存中是否有先长后短的极大值
     *
     * @param absDist 当前车距
     * @return 是否有重置刺激
     */
    private boolean checkLaunchDist(double absDist) {
        // The result comes from hits accumulated since the last reset, not from this distance
        // alone.
        reset();
        double dis;// 变化量
        if (distHistory.size() <= 0) {// 无缓存取当前值
            distHistory.add(absDist);
        } else if (refDist < 0) {// 无参考取最远值（首个）
            // Set on the second call after a reset, from the distance stored on the first.
            refDist = distHistory.get(0);
        }

        dis = absDist + AdasBsdConf.CAR_LAUNCH_DIS;
        // Example with refDist 20 and CAR_LAUNCH_DIS 2: 17 hits (19<20 and a new minimum), 17.5
        // does not because it is not a new minimum, and 16 hits again.
        if (dis < refDist && absDist < minDist) {
            minDist = absDist;
            hitCount++;
        }

        // Leaves dirty unchanged, so hitCount stays at or above the limit and later calls keep
        // returning true until the state is marked dirty.
        return hitCount >= AdasBsdConf.CHECK_TIMES;

    }

    /**
     * 前车起步判断
     * <p>
     * 1、跟车距离大于 3 - 0.8 * FCW_LAUNCH_LEVEL
     * 2、跟车距离比首次记录的距离大1.88以上
     * 3、跟车距离小于21
     *
     * @param absDist 前车信息
     * @return 是否有重置刺激
     */
    private boolean checkFrontLaunch(FrontCarInfo absDist) {
        reset();

        double dis = absDist.getCarRect().getAbsDis();// 当前跟车距离
        // A stored 0 counts as empty, so the first call only records a baseline. lastAbsDist is
        // not updated afterwards, so later frames are compared with this first distance.
        if (lastAbsDist == 0) {// 无缓存取当前值
            lastAbsDist = dis;
            return false;
        }

        // Example with FCW_LAUNCH_LEVEL 1 and a baseline of 5: the distance must exceed 2.2 and
        // 6.88 and stay below 21, so 7 hits and 6.5 does not.
        if (dis > (3 - 0.8 * AdasBsdConf.FCW_LAUNCH_LEVEL) && dis > lastAbsDist + 1.88
                && dis < 21.0) {
            hitCount++;
        }

        if (hitCount >= AdasBsdConf.CHECK_ABS_TIMES) {
            // The next check call then starts from cleared counters and a new baseline.
            dirty = true;
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断与前车距离是否比参考距离明显拉大<br>
     * 1、距离大于参考距离加设定值
     * 2、距离大于上一次计数时的距离
     *
     * @param absDist 当前车距
     * @return 是否有重置刺激
     */
    private boolean checkLaunchAbsDist(double absDist) {
        reset();
        double dis;// 变化量
        if (distHistory.size() <= 0) {// 无缓存取当前值
            distHistory.add(absDist);
            // The first call after a reset only stores the reference candidate.
            return false;
        } else if (refDist < 0) {// 无参考取最远值（首个）
            refDist = distHistory.get(0);
        }

        // Example with refDist 10, CAR_LAUNCH_ABS_DIS 2 and FCW_LAUNCH_LEVEL 1: the threshold is
        // 12.3. For the sequence 12.5, 12.4, 13, hits are counted on 12.5 and 13, because 12.4 is
        // not above the last counted 12.5.
        dis = refDist + (AdasBsdConf.CAR_LAUNCH_ABS_DIS + AdasBsdConf.FCW_LAUNCH_LEVEL * 0.3);
        if (absDist > dis && absDist > lastAbsDist) {
            lastAbsDist = absDist;
            hitCount++;
        }

        return hitCount >= AdasBsdConf.CHECK_ABS_TIMES;

    }

    /**
     * 数据被标注为需更新时，重置缓存与刺激检测计数
     */
    private void reset() {
        // 被标注为原始数据
        if (dirty) {
            // Cleared first, so later calls keep accumulating until dirty is set again.
            dirty = false;
            hitCount = 0;// 清空刺激计数
            lastAbsDist = 0;
            minDist = 1000;// 重置最短距离
            distHistory.clear();// 清空缓存数据
            refDist = -1;// 清空参考距离
        }
    }

}
