/*
 * Holds lane smoothing state: a history of up to 10 clean lane frames, running averages of lane
 * geometry and line count, a warmup count, and the current and last stable results. FrameDetector
 * reads and updates these fields directly each frame; the private process, processFrame and
 * computeAverages perform the same steps here, with process setting currentInfo before
 * processFrame may replace it.
 */
package com.cybenor.adas.ldw;

import com.cybenor.adas.dao.CybeNorLdwData;
import com.cybenor.adas.dao.DetectDataInfo;

import java.util.ArrayList;
import java.util.List;

public final class LaneStabilizer {
    /**
     * Holds only departure-1 frames taken after warmup, capped at 10 and emptied by any other
     * frame.
     */
    ArrayList<CybeNorLdwData> history = new ArrayList<>();
    /**
     * Averages are 0 until first computed and keep their last values when the history is cleared.
     */
    int avgOffset;
    int avgWidth;
    int avgSkew;
    int avgLineCount;
    /**
     * Counts the first 25 clean frames; nothing resets it.
     */
    int warmupFrames;
    DetectDataInfo currentInfo;
    /**
     * Null until a clean frame passes the band check, so a substitution before then yields null.
     */
    DetectDataInfo lastStableInfo;

    private DetectDataInfo getCurrentInfo() {
        return currentInfo;
    }

    private void process(DetectDataInfo info) {
        this.currentInfo = info;
        processFrame();
    }

    private void processFrame() {
        CybeNorLdwData lane = null;
        boolean linePresent = currentInfo != null
                && (lane = currentInfo.getLaneData()) != null
                && lane.getDeparture_value() == 1;

        if (linePresent) {
            if (warmupFrames >= 25) {
                if (history.size() >= 10) {
                    history.remove(0);
                    history.add(lane);
                    computeAverages();
                } else {
                    history.add(lane);
                }
            } else {
                warmupFrames++;
            }
        } else {
            history.clear();
        }

        // Without averages there is nothing to compare against, so the frame passes unchanged.
        if (avgWidth <= 0 || lane == null) {
            return;
        }

        int status = lane.getDeparture_value();
        if (status != 1 && status != 2 && status != 3) {
            return;
        }

        List<CybeNorLdwData.CybeNorPoint> left = lane.getLeft_line();
        List<CybeNorLdwData.CybeNorPoint> right = lane.getRight_line();

        int offset = right.get(2).getX() - left.get(2).getX();
        int width = right.get(0).getX() - left.get(0).getX();
        int skew = right.get(0).getY() - right.get(2).getY();

        // The current lane geometry must stay within a third of the running averages
        boolean withinThreshold = offset >= avgOffset - avgOffset / 3
                && offset <= avgOffset + avgOffset / 3
                && width >= avgWidth - avgWidth / 3
                && width <= avgWidth + avgWidth / 3
                && skew >= avgSkew - avgSkew / 3
                && skew <= avgSkew + avgSkew / 3;

        if (withinThreshold) {
            if (lane.getDeparture_value() == 1) {
                lastStableInfo = currentInfo;
            }
        } else {
            // The whole result, car data included, becomes the last stable one.
            currentInfo = lastStableInfo;
        }

        // Relabels crowded 2 or 3 results as 1; with avgLineCount 3, a lane count of 6 qualifies.
        if (avgLineCount > 0
                && lane.getLine_count() >= 2 * avgLineCount
                && (lane.getDeparture_value() == 2 || lane.getDeparture_value() == 3)) {
            lane.setDeparture_value(1);
        }

    }

    /**
     * Only called with a full list of 10, so n is never zero; sums and averages are ints, e.g.
     * offsets summing to 1234 give avgOffset 123.
     */
    private void computeAverages() {
        int offsetSum = 0;
        int widthSum = 0;
        int skewSum = 0;
        int countSum = 0;
        int n = history.size();
        for (int i = 0; i < n; i++) {
            CybeNorLdwData frame = history.get(i);
            List<CybeNorLdwData.CybeNorPoint> left = frame.getLeft_line();
            List<CybeNorLdwData.CybeNorPoint> right = frame.getRight_line();
            int offset = right.get(2).getX() - left.get(2).getX();
            int width = right.get(0).getX() - left.get(0).getX();
            int skew = right.get(0).getY() - right.get(2).getY();
            offsetSum += offset;
            widthSum += width;
            skewSum += skew;
            countSum += frame.getLine_count();
        }
        avgOffset = offsetSum / n;
        avgWidth = widthSum / n;
        avgSkew = skewSum / n;
        avgLineCount = countSum / n;
    }
}
