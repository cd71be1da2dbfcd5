/*
 * Converts lane data into an LdwDetectInfo and keeps the latest as detectInfo. onLdwData calls
 * buildLdwInfo, which copies the departure value, lane count and Vpy0/Vpy1 values. It then maps
 * the departure value to a LaneResultType and fills lineRect with the points of the matching
 * lines.
 */
package com.cybenor.bsd.detect;

import android.content.Context;

import com.cybenor.adas.apiserver.model.AdasPoint;
import com.cybenor.adas.apiserver.model.LdwDetectInfo;
import com.cybenor.adas.dao.CybeNorLdwData;
import com.cybenor.adas.dao.LaneResultType;

import java.util.List;

@SuppressWarnings("ALL")
public final class LdwServerManager {
    private Context context;

    private LdwDetectInfo detectInfo;
    private LdwDetectInfo getDetectInfo() {
        return detectInfo;
    }
    private void setDetectInfo(LdwDetectInfo detectInfo) {
        this.detectInfo = detectInfo;
    }


    /**
     * Starts at 0, so unreadable first data clears detectInfo at once.
     */
    private long lastDetectTime = 0;
    /**
     * Null or unreadable input returns null from buildLdwInfo and clears detectInfo, but only
     * after more than 10 ms without data. Any other data replaces it.
     */
    public final void onLdwData(CybeNorLdwData ldw) {
        LdwDetectInfo ldwInfo = buildLdwInfo(ldw);
        if (ldwInfo != null) {
            lastDetectTime = System.currentTimeMillis();
            detectInfo = ldwInfo;
        } else {
            if (System.currentTimeMillis() - lastDetectTime > 10) {
                detectInfo = null;
            }
        }
    }


    /**
     * Returns null for null input or any failure. Otherwise it returns an object whose state is
     * the raw departure value, even when that value has no case below.
     */
    private static LdwDetectInfo buildLdwInfo(CybeNorLdwData ldw) {
        LdwDetectInfo ldwInfo = new LdwDetectInfo();
        if (null == ldw) {
            return null;
        }
        // Any failure, such as a short or null list or an index beyond lineRect, is printed and
        // gives null, as no data does.
        try {
            List<CybeNorLdwData.CybeNorPoint> left_line = ldw.getLeft_line();
            List<CybeNorLdwData.CybeNorPoint> right_line = ldw.getRight_line();
            List<CybeNorLdwData.CybeNorPoint> virtaul_line = ldw.getVirtaul_line();
            int detectState = ldw.getDeparture_value();
            ldwInfo.setDetectState(detectState);
            ldwInfo.setLaneCount(ldw.getLine_count());//车道线数量
            ldwInfo.setVpy0(ldw.getVpy0());
            ldwInfo.setVpy1(ldw.getVpy1());
            // States 1, 2, 3 and -1 fill lineRect alike and differ only in result type, while 4
            // uses virtaul_line. For 0 and unknown values no points are stored, and unknown ones
            // set no result but still return the object.
            switch (detectState) {
                case 0:
                    ldwInfo.setDetectResult(LaneResultType.nothing);
                    break;
                case 2:
                    // The left line must hold at least 3 points, read last first. Example: left
                    // [a, b, c] and right [d, e, f] give lineRect [c, b, a, d, e, f]. Right points
                    // fill from index 3 onward, as many as the list holds.
                    for (int j = 2; j >= 0; j--)
                        ldwInfo.lineRect[2 - j] = new AdasPoint(left_line.get(j).getX(), left_line.get(j).getY());
                    for (int i = 0; i < right_line.size(); i++)
                        ldwInfo.lineRect[3 + i] = new AdasPoint(right_line.get(i).getX(), right_line.get(i).getY());
                    ldwInfo.setDetectResult(LaneResultType.left);
                    break;
                case 3:
                    for (int j = 2; j >= 0; j--)
                        ldwInfo.lineRect[2 - j] = new AdasPoint(left_line.get(j).getX(), left_line.get(j).getY());
                    for (int i = 0; i < right_line.size(); i++)
                        ldwInfo.lineRect[3 + i] = new AdasPoint(right_line.get(i).getX(), right_line.get(i).getY());
                    ldwInfo.setDetectResult(LaneResultType.right);
                    break;
                case 1:
                    for (int j = 2; j >= 0; j--)
                        ldwInfo.lineRect[2 - j] = new AdasPoint(left_line.get(j).getX(), left_line.get(j).getY());
                    for (int i = 0; i < right_line.size(); i++)
                        ldwInfo.lineRect[3 + i] = new AdasPoint(right_line.get(i).getX(), right_line.get(i).getY());
                    ldwInfo.setDetectResult(LaneResultType.normal);
                    break;
                case 4:
                    // Points go in order from index 0, as many as the list holds.
                    for (int i = 0; i < virtaul_line.size(); i++)
                        ldwInfo.lineRect[i] = new AdasPoint(virtaul_line.get(i).getX(), virtaul_line.get(i).getY());
                    ldwInfo.setDetectResult(LaneResultType.line);
                    break;
                case -1:
                    for (int j = 2; j >= 0; j--)
                        ldwInfo.lineRect[2 - j] = new AdasPoint(left_line.get(j).getX(), left_line.get(j).getY());
                    for (int i = 0; i < right_line.size(); i++)
                        ldwInfo.lineRect[3 + i] = new AdasPoint(right_line.get(i).getX(), right_line.get(i).getY());
                    ldwInfo.setDetectResult(LaneResultType.calibration);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return ldwInfo;
    }

}
