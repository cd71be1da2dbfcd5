/*
 * Turns the car boxes in each detection result into collision-warning data and warning levels.
 * updateCdwInfo builds one rectangle per detected car, each with a distance estimated from its
 * pixel width. It keeps the newest result in cdwInfo and clears it only after a frame with no
 * data, once more than 10 ms have passed since the last hit. getCarWarnType and getWarnLevel grade
 * a front car by time to collision and limit repeats with counters and timestamps kept on the
 * instance. The crop and point-mapping helpers move between camera frames and a fixed working
 * image, using per-resolution tables keyed by AdasConf.WIDTH_HEIGHT and the ROI fields in
 * AdasConf.
 */
package com.cybenor.adas.ldw;

import android.content.Context;

import com.cybenor.adas.apiserver.AdasConf;
import com.cybenor.adas.apiserver.model.AdasPoint;
import com.cybenor.adas.apiserver.model.AdasRect;
import com.cybenor.adas.apiserver.model.CdwDetectInfo;
import com.cybenor.adas.apiserver.model.FrontCarInfo;
import com.cybenor.adas.apiserver.model.LdwDetectInfo;
import com.cybenor.adas.collision.CollisionWarner;
import com.cybenor.adas.collision.ForwardTargetTracker;
import com.cybenor.adas.config.ServerConstants;
import com.cybenor.adas.dao.CybeNorDetectData;

import java.util.List;

import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public final class ForwardCollisionWarner {
    private Context context;
    private CdwDetectInfo cdwInfo;
    /**
     * Time of the last frame whose build returned non-null, used by the 10 ms clear window in
     * updateCdwInfo.
     */
    private long detectTime = 0;
    private long frontStartTime = 0;
    /**
     * The value 1000.0 means no baseline distance is recorded yet in run mode 0.
     */
    private double lastAbsDis = 1000.0;
    private boolean sameDisFlag = false;
    private ForwardTargetTracker frontCarFinder = new ForwardTargetTracker();
    private CollisionWarner levelEvaluator = new CollisionWarner();
    /**
     * The value -1 means speed is not currently above 1.0.
     */
    private long speedStartTime = -1;
    private long crashWarnTime;
    private long disWarnTime;
    /**
     * Shared by the crash and distance branches of getCarWarnType and reset only when a warning is
     * actually issued.
     */
    private long warnCount;
    private double speedBuffer;

    public final CdwDetectInfo getCdwDetectInfo() {
        return this.cdwInfo;
    }

    private void setCdwDetectInfo(CdwDetectInfo cdwDetectInfo) {
        this.cdwInfo = cdwDetectInfo;
    }

    public ForwardCollisionWarner() {
    }

    public final void updateCdwInfo(CybeNorDetectData data, int warnLevel) {
        CdwDetectInfo info = buildCdwInfo(data);
        if (info != null) {
            this.detectTime = System.currentTimeMillis();
            this.cdwInfo = info;
            this.cdwInfo.setShowType(warnLevel);
        } else if (System.currentTimeMillis() - this.detectTime > 10) {
            this.cdwInfo = null;
        }
    }

    /**
     * Null data or a null point list returns null. An empty list returns an info with no rects,
     * which updateCdwInfo still counts as a hit and timestamps.
     */
    private static CdwDetectInfo buildCdwInfo(CybeNorDetectData data) {
        CdwDetectInfo cdwDetectInfo = new CdwDetectInfo();
        if (data == null) {
            return null;
        }
        List<CybeNorDetectData.CarPointBean> points = data.getCarPoint();
        if (points == null) {
            return null;
        }
        for (int index = 0; index < points.size(); index++) {
            CybeNorDetectData.CarPointBean pt = points.get(index);
            AdasRect rect = new AdasRect(new AdasPoint(pt.getX0(), pt.getY0()), new AdasPoint(pt.getX1(), pt.getY1()));
            double absDis = calcDistance(pt.getX1() - pt.getX0());
            rect.setAbsDis(absDis);
            // Distances are marked as shown only when AdasConf.CHECK_OK is set. The distance
            // itself is stored in either case.
            if (!AdasConf.CHECK_OK) {
                rect.setShowDis(false);
            } else {
                rect.setShowDis(true);
            }
            rect.setCarState(data.getCarState());
            cdwDetectInfo.carRects.add(rect);
        }
        return cdwDetectInfo;
    }

    /**
     * carDis holds the bottom-right y of the box, an image row rather than the metre distance kept
     * in absDis.
     */
    private static FrontCarInfo findFrontCar(CdwDetectInfo cdwInfo, LdwDetectInfo ldwInfo) {
        AdasRect carRect = ForwardTargetTracker.selectCarRectInLane(cdwInfo, ldwInfo);
        if (carRect == null) {
            return null;
        }
        FrontCarInfo frontCar = new FrontCarInfo();
        frontCar.setCarRect(carRect);
        frontCar.setCarDis(carRect.getBr().getY());
        frontCar.setAbsDis(carRect.getAbsDis());
        return frontCar;
    }

    /**
     * Unlike findFrontCar, this leaves absDis unset on the result.
     */
    private static FrontCarInfo findFrontCarByCdw(CdwDetectInfo cdwInfo) {
        AdasRect carRect = ForwardTargetTracker.selectCarRect(cdwInfo);
        if (carRect == null) {
            return null;
        }
        FrontCarInfo frontCar = new FrontCarInfo();
        frontCar.setCarRect(carRect);
        frontCar.setCarDis(carRect.getBr().getY());
        return frontCar;
    }

    /**
     * Takes the first rect in list order, whatever its position, and also copies its car state.
     */
    private static FrontCarInfo findFirstFrontCar(CdwDetectInfo cdwInfo) {
        List<AdasRect> carRects = cdwInfo.carRects;
        if (carRects == null || carRects.size() == 0) {
            return null;
        }
        AdasRect rect = carRects.get(0);
        FrontCarInfo frontCar = new FrontCarInfo();
        frontCar.setCarRect(rect);
        frontCar.setCarDis(rect.getBr().getY());
        frontCar.setFrontCarStateType(rect.getCarState());
        return frontCar;
    }

    /**
     * In run mode 0, the first car seen sets a baseline distance and returns false. When a later
     * distance has the same integer part, sameDisFlag is set. A warning fires once the distance is
     * more than 1.5 beyond the baseline, and then both values reset. For example, a baseline of
     * 8.3, then 8.9 sets the flag, then 9.9 exceeds 9.8 and returns true. In other modes, a speed
     * of exactly 3.6 always returns false.
     */
    private boolean shouldWarnFrontCar(FrontCarInfo frontCar, double speed) {
        if (AdasConf.RUN_MODE == 0) {
            if (frontCar == null) {
                return false;
            }
            if (this.lastAbsDis == 1000.0) {
                this.lastAbsDis = frontCar.getAbsDis();
                return false;
            }
            double dis = frontCar.getAbsDis();
            if (((int) dis) == ((int) this.lastAbsDis)) {
                this.sameDisFlag = true;
            }
            if (dis > this.lastAbsDis + 1.5 && this.sameDisFlag) {
                this.lastAbsDis = 1000.0;
                this.sameDisFlag = false;
                return true;
            }
            return false;
        } else if (speed == 3.6) {
            return false;
        } else {
            if (speed > 1.0) {
                if (this.speedStartTime == -1) {
                    this.speedStartTime = System.currentTimeMillis();
                }
            } else {
                this.speedStartTime = -1;
            }
            // While speed stays above 1.0, cars within 15 m are checked only during the first 3000
            // ms. After that, the method returns false until speed drops to 1.0 or below and the
            // timer resets.
            if (speed > 1.0) {
                if (System.currentTimeMillis() - this.speedStartTime >= 3000) {
                    this.frontStartTime = 0L;
                    return false;
                } else if (this.frontStartTime == 0) {
                    this.frontStartTime = System.currentTimeMillis();
                }
                if (frontCar == null) {
                    return false;
                }
                if (frontCar.getAbsDis() > 15.0) {
                    return false;
                }
                return this.frontCarFinder.checkFrontCarApproach(frontCar);
            } else if (this.frontStartTime == 0) {
                this.frontStartTime = System.currentTimeMillis();
                if (frontCar == null) {
                    return false;
                }
                if (frontCar.getAbsDis() > 20.0) {
                    return false;
                }
                return this.frontCarFinder.checkFrontCarApproach(frontCar);
            } else if (frontCar == null) {
                return false;
            } else {
                if (frontCar.getAbsDis() > 20.0) {
                    return false;
                }
                return this.frontCarFinder.checkFrontCarApproach(frontCar);
            }
        }
    }

    /**
     * Resets the tracker only at speeds strictly above 3.6.
     */
    public final void resetOnSpeed(double speed) {
        if (speed > 3.6) {
            this.frontCarFinder.requestReset();
        }
    }

    /**
     * Returns 0 when there is no car, CHECK_OK is off, or speed is not above
     * ServerConstants.minWarnSpeed. In run mode 0, speed / 3.6 turns km/h into m/s, so 20 m at 72
     * km/h gives a TTC of 1.0 s. The level 1 threshold is tested first, so it wins when both
     * thresholds hold.
     */
    private int getWarnLevel(FrontCarInfo frontCar, double speed) {
        if (frontCar == null) {
            return 0;
        }
        if (!AdasConf.CHECK_OK) {
            return 0;
        }
        if (speed <= ServerConstants.minWarnSpeed) {
            return 0;
        }
        if (AdasConf.RUN_MODE == 0) {
            double ttc = frontCar.getCarRect().getAbsDis() / (speed / 3.6);
            if (ttc < AdasConf.CAR_WARN_ABS_LEVEL_ONE_TIME + AdasConf.FCW_WARN_LEVEL * 0.2) {
                return 1;
            }
            if (ttc < AdasConf.CAR_WARN_ABS_LEVEL_TWO_TIME + AdasConf.FCW_WARN_LEVEL * 0.1) {
                return 2;
            }
            return 0;
        }
        return this.levelEvaluator.levelByDistance(frontCar.getCarRect().getAbsDis(), speed);
    }

    /**
     * frontCar must not be null once speed exceeds either prespeed. A level of 2 means crash and 1
     * means distance. A warning is issued only when warnCount has reached 3 and more than FREQVAL
     * seconds have passed since the same kind last fired. Otherwise 20 or 10 marks a held-back
     * warning. For example, three crash frames in a row give 20, 20, then 2 if the interval has
     * passed. A crash result of 2 or 20 overrides the distance result.
     */
    public final int getCarWarnType(FrontCarInfo frontCar, double speed) {
        int disWarn = 0;
        int crashWarn = 0;
        if (!AdasConf.CHECK_OK) {
            return 0;
        }
        if (speed > AdasConf.CarConf.CRASH_PRESPEED && (crashWarn = CollisionWarner.timeWarnLevel(frontCar.getCarRect().getAbsDis(), speed)) == 2) {
            this.warnCount++;
            if (this.warnCount >= 3) {
                if (System.currentTimeMillis() - this.crashWarnTime > AdasConf.CarConf.CRASH_FREQVAL * 1000) {
                    this.crashWarnTime = System.currentTimeMillis();
                    this.warnCount = 0;
                } else {
                    crashWarn = 20;
                }
            } else {
                crashWarn = 20;
            }
        }
        if (speed > AdasConf.CarConf.DIS_PRESPEED && (disWarn = CollisionWarner.timeWarnLevel(frontCar.getCarRect().getAbsDis(), speed)) == 1) {
            this.warnCount++;
            if (this.warnCount >= 3) {
                if (System.currentTimeMillis() - this.disWarnTime > AdasConf.CarConf.DIS_FREQVAL * 1000) {
                    this.disWarnTime = System.currentTimeMillis();
                    this.warnCount = 0;
                } else {
                    disWarn = 10;
                }
            } else {
                disWarn = 10;
            }
        }
        if (crashWarn == 2 || crashWarn == 20) {
            return crashWarn;
        }
        return disWarn;
    }

    /**
     * Distance is inversely proportional to pixel width. For example, with CONVERT_PARA at 1000
     * and CAR_HEAD at 2, a width of 90 gives 1000 × 1.8 / 90 − 2 = 18. A width of 0 gives infinity
     * and a negative width gives a negative distance.
     */
    private static double calcDistance(double pixelWidth) {
        return (AdasConf.CONVERT_PARA * (1.8 / pixelWidth)) - AdasConf.CAR_HEAD;
    }

    /**
     * Crops the frame by the WIDTH_HEIGHT table, then scales it by scale * wScale. The offsets,
     * width and height are divided by scale. For "1280*720" the region is (160, 0, 960, 720) and
     * the result is 800x600. For "1920*1088" it is (240, 4, 1440, 1080) and the result is also
     * 800x600. An unknown key leaves width and height at 0. This table must stay in step with
     * scalePointToOrigin.
     */
    private static Mat cropAndScale(Mat frame) {
        double left = 0.0;
        double top = 0.0;
        double width = 0.0;
        double height = 0.0;
        double scale = 1.0;
        double wScale = 1.0;
        switch (AdasConf.WIDTH_HEIGHT) {
            case "1920*1088":
                scale = 0.5;
                left = 120.0;
                top = 2.0;
                wScale = 1.1111111111111112;
                width = 720.0;
                height = 540.0;
                break;
            case "1600*1200":
                scale = 0.5;
                left = 0.0;
                top = 0.0;
                wScale = 1.0;
                width = 800.0;
                height = 600.0;
                break;
            case "1600*960":
                scale = 0.5;
                left = 80.0;
                top = 0.0;
                wScale = 1.25;
                width = 640.0;
                height = 480.0;
                break;
            case "1440*1080":
                scale = 0.5;
                left = 0.0;
                top = 0.0;
                wScale = 1.1111111111111112;
                width = 720.0;
                height = 540.0;
                break;
            case "1440*960":
                scale = 0.5;
                left = 40.0;
                top = 0.0;
                wScale = 1.25;
                width = 640.0;
                height = 480.0;
                break;
            case "1280*720":
                scale = 1.0;
                left = 160.0;
                top = 0.0;
                wScale = 0.8333333333333334;
                width = 960.0;
                height = 720.0;
                break;
            case "1280*600":
                scale = 1.0;
                left = 240.0;
                top = 0.0;
                wScale = 1.0;
                width = 800.0;
                height = 600.0;
                break;
            case "1280*480":
                scale = 1.0;
                left = 320.0;
                top = 0.0;
                wScale = 1.25;
                width = 640.0;
                height = 480.0;
                break;
            case "960*640":
                scale = 1.0;
                left = 80.0;
                top = 20.0;
                wScale = 1.0;
                width = 800.0;
                height = 600.0;
                break;
            case "960*540":
                scale = 1.0;
                left = 120.0;
                top = 0.0;
                wScale = 1.1111111111111112;
                width = 720.0;
                height = 540.0;
                break;
            case "864*480":
                scale = 1.0;
                left = 112.0;
                top = 0.0;
                wScale = 1.25;
                width = 640.0;
                height = 480.0;
                break;
            case "800*600":
                scale = 1.0;
                left = 0.0;
                top = 0.0;
                wScale = 1.0;
                width = 800.0;
                height = 600.0;
                break;
            case "800*480":
                scale = 1.0;
                left = 80.0;
                top = 0.0;
                wScale = 1.25;
                width = 640.0;
                height = 480.0;
                break;
            default:
                break;
        }
        // Checked case by case, every listed key ends at an 800x600 output. For example, "800*480"
        // crops (80, 0, 640, 480) and scales by 1.25.
        org.opencv.core.Rect roi = new org.opencv.core.Rect((int) (left / scale), (int) (top / scale), (int) (width / scale), (int) (height / scale));
        Mat matRoi = new Mat(frame, roi);
        Mat cropped = new Mat();
        // The copy makes the result independent of the frame's memory, so the submatrix view can
        // be released right away.
        matRoi.copyTo(cropped);
        matRoi.release();
        Mat resized = new Mat();
        Size size = new Size(cropped.width() * scale * wScale, cropped.height() * scale * wScale);
        Imgproc.resize(cropped, resized, size);
        cropped.release();
        return resized;
    }

    /**
     * Reverses cropAndScale with x / (scale × wScale) + left / scale. For "1280*720", the working
     * point (400, 300) maps to (640, 360), the centre of the frame. An unknown key returns the
     * point unchanged.
     */
    private static AdasPoint scalePointToOrigin(double x, double y) {
        double left = 0.0;
        double top = 0.0;
        double scale = 1.0;
        double wScale = 1.0;
        switch (AdasConf.WIDTH_HEIGHT) {
            case "1920*1088":
                scale = 0.5;
                left = 120.0;
                top = 2.0;
                wScale = 1.1111111111111112;
                break;
            case "1600*1200":
                scale = 0.5;
                left = 0.0;
                top = 0.0;
                wScale = 1.0;
                break;
            case "1600*960":
                scale = 0.5;
                left = 80.0;
                top = 0.0;
                wScale = 1.25;
                break;
            case "1440*1080":
                scale = 0.5;
                left = 0.0;
                top = 0.0;
                wScale = 1.1111111111111112;
                break;
            case "1440*960":
                scale = 0.5;
                left = 40.0;
                top = 0.0;
                wScale = 1.25;
                break;
            case "1280*720":
                scale = 1.0;
                left = 160.0;
                top = 0.0;
                wScale = 0.8333333333333334;
                break;
            case "1280*600":
                scale = 1.0;
                left = 240.0;
                top = 0.0;
                wScale = 1.0;
                break;
            case "1280*480":
                scale = 1.0;
                left = 320.0;
                top = 0.0;
                wScale = 1.25;
                break;
            case "960*640":
                scale = 1.0;
                left = 80.0;
                top = 20.0;
                wScale = 1.0;
                break;
            case "960*540":
                scale = 1.0;
                left = 120.0;
                top = 0.0;
                wScale = 1.1111111111111112;
                break;
            case "864*480":
                scale = 1.0;
                left = 112.0;
                top = 0.0;
                wScale = 1.25;
                break;
            case "800*600":
                scale = 1.0;
                left = 0.0;
                top = 0.0;
                wScale = 1.0;
                break;
            case "800*480":
                scale = 1.0;
                left = 80.0;
                top = 0.0;
                wScale = 1.25;
                break;
            default:
                break;
        }
        return new AdasPoint((x / (scale * wScale)) + (left / scale), (y / (scale * wScale)) + (top / scale));
    }

    /**
     * Publishes the crop rectangle through AdasConf static fields, overwriting whatever was there
     * before.
     */
    private static void setRoi(double x, double y, double w, double h) {
        AdasConf.ROI_LEFT_X = x;
        AdasConf.ROI_LEFT_Y = y;
        AdasConf.ROI_WIDTH = w;
        AdasConf.ROI_HEIGHT = h;
    }

    private static Mat cropRoiMat(Mat frame) {
        // Takes the middle third of the width, starting a third of the way down, with a height of
        // 5/8 of the frame. 1/3 + 5/8 is below 1, so the region fits. For 1280x720 it is (426,
        // 240, 426, 450) after integer division.
        org.opencv.core.Rect roi = new org.opencv.core.Rect(frame.width() / 3, frame.height() / 3, frame.width() / 3, (frame.height() * 5) / 8);
        setRoi(roi.x, roi.y, roi.width, roi.height);
        Mat matRoi = new Mat(frame, roi);
        Mat cropped = new Mat();
        matRoi.copyTo(cropped);
        matRoi.release();
        Mat resized = new Mat();
        Imgproc.resize(cropped, resized, new Size(cropped.width() / AdasConf.MAT_SCALE, cropped.height() / AdasConf.MAT_SCALE));
        cropped.release();
        return resized;
    }

    /**
     * Undoes cropRoiMat. It matches only when the frame cropped there was IN_FRAME_WIDTH by
     * IN_FRAME_HEIGHT, because it uses those configured sizes instead of the frame's own.
     */
    private static AdasPoint mapPointToFrame(double x, double y) {
        return new AdasPoint(x * AdasConf.MAT_SCALE + AdasConf.IN_FRAME_WIDTH / 3, y * AdasConf.MAT_SCALE + AdasConf.IN_FRAME_HEIGHT / 3);
    }
}
