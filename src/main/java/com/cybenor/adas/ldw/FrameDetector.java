/*
 * Handles each frame the dispatcher delivers: it asks the controller for lane and car results,
 * applies the same lane smoothing as LaneStabilizer but inline on the manager's shared stabilizer,
 * then publishes car data to the collision warner and the chosen lane data to the result holder.
 * All state lives in the manager and its stabilizer, so every FrameDetector built for one manager
 * shares history, averages and the warmup count.
 */
package com.cybenor.adas.ldw;

import com.cybenor.adas.apiserver.out.CvCameraViewFrame;
import com.cybenor.adas.dao.CybeNorLdwData;
import com.cybenor.adas.util.FrameDispatcher;

import java.util.List;

final class FrameDetector implements FrameDispatcher.FrameListener {
    private DetectManager manager;

    FrameDetector(DetectManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onFrame(CvCameraViewFrame frame) {
        // The raw result is kept so car data below comes from this frame even if the stabilizer
        // swaps the lane.
        manager.latestInfo = manager.cameraModule.detectLaneAndCar(frame);
        LaneStabilizer stabilizer = manager.stabilizer;
        stabilizer.currentInfo = manager.latestInfo;
        CybeNorLdwData lane = null;
        // Only departure value 1 counts as a clean lane; null data or any other value clears the
        // history in the else branch.
        boolean linePresent = stabilizer.currentInfo != null
                && (lane = stabilizer.currentInfo.getLaneData()) != null
                && lane.getDeparture_value() == 1;

        if (linePresent) {
            // The first 25 clean frames only advance the warmup count, which nothing resets, so
            // warmup happens once per stabilizer.
            if (stabilizer.warmupFrames >= 25) {
                // Averages are first computed when a clean frame arrives with 10 already stored:
                // after warmup, frames 26 to 35 fill the list and frame 36 slides it and averages.
                // A non-clean frame empties the list and refilling starts over.
                if (stabilizer.history.size() >= 10) {
                    stabilizer.history.remove(0);
                    stabilizer.history.add(lane);
                    int offsetSum = 0;
                    int widthSum = 0;
                    int skewSum = 0;
                    int countSum = 0;
                    int n = stabilizer.history.size();
                    for (int i = 0; i < n; i++) {
                        CybeNorLdwData item = stabilizer.history.get(i);
                        List<CybeNorLdwData.CybeNorPoint> itemLeft = item.getLeft_line();
                        List<CybeNorLdwData.CybeNorPoint> itemRight = item.getRight_line();
                        // Each line needs at least three points: offset is the x gap at point 2,
                        // width the x gap at point 0, and skew the right line's y change from
                        // point 2 to point 0.
                        offsetSum += itemRight.get(2).getX() - itemLeft.get(2).getX();
                        widthSum += itemRight.get(0).getX() - itemLeft.get(0).getX();
                        skewSum += itemRight.get(0).getY() - itemRight.get(2).getY();
                        countSum += item.getLine_count();
                    }
                    // Integer division truncates, e.g. a width sum of 2005 over 10 frames gives
                    // 200.
                    stabilizer.avgOffset = offsetSum / n;
                    stabilizer.avgWidth = widthSum / n;
                    stabilizer.avgSkew = skewSum / n;
                    stabilizer.avgLineCount = countSum / n;
                } else {
                    stabilizer.history.add(lane);
                }
            } else {
                stabilizer.warmupFrames++;
            }
        } else {
            stabilizer.history.clear();
        }

        // Until averages first exist avgWidth is 0 and no filtering happens; old averages stay in
        // force after the history is cleared.
        if (stabilizer.avgWidth > 0 && lane != null) {
            int status = lane.getDeparture_value();
            if (status == 1 || status == 2 || status == 3) {
                List<CybeNorLdwData.CybeNorPoint> left = lane.getLeft_line();
                List<CybeNorLdwData.CybeNorPoint> right = lane.getRight_line();
                int offset = right.get(2).getX() - left.get(2).getX();
                int width = right.get(0).getX() - left.get(0).getX();
                int skew = right.get(0).getY() - right.get(2).getY();

                // Each measure must lie within a third of its average, using integer division:
                // avgWidth 300 allows widths 200 to 400. When this fails before any stable frame
                // was stored, the substitution below publishes no lane.
                if (offset >= stabilizer.avgOffset - stabilizer.avgOffset / 3
                        && offset <= stabilizer.avgOffset + stabilizer.avgOffset / 3
                        && width >= stabilizer.avgWidth - stabilizer.avgWidth / 3
                        && width <= stabilizer.avgWidth + stabilizer.avgWidth / 3
                        && skew >= stabilizer.avgSkew - stabilizer.avgSkew / 3
                        && skew <= stabilizer.avgSkew + stabilizer.avgSkew / 3) {
                    // Values 2 and 3 within the band are published as is but are not remembered as
                    // stable.
                    if (lane.getDeparture_value() == 1) {
                        stabilizer.lastStableInfo = stabilizer.currentInfo;
                    }
                } else {
                    // The lane published below is the last stable one; the cars stay this frame's.
                    stabilizer.currentInfo = stabilizer.lastStableInfo;
                }

                // A left or right departure with at least twice the average line count is reported
                // as 1, e.g. 4 lines against an average of 2.
                if (stabilizer.avgLineCount > 0 && lane.getLine_count() >= 2 * stabilizer.avgLineCount
                        && (lane.getDeparture_value() == 2 || lane.getDeparture_value() == 3)) {
                    // This edit reaches the published lane when it is still this frame's.
                    lane.setDeparture_value(1);
                }
            }
        }
        // A null raw result sends no car data with type 0 and no lane; otherwise car data always
        // follows the raw result while the lane follows currentInfo.
        if (manager.latestInfo == null) {
            manager.carDataSink.updateCdwInfo(null, 0);
            manager.resultHolder.update(null);
        } else {
            manager.carDataSink.updateCdwInfo(manager.latestInfo.getCarData(), manager.latestInfo.getCarType());
            manager.resultHolder.update(stabilizer.currentInfo == null ? null : stabilizer.currentInfo.getLaneData());
        }
    }
}
