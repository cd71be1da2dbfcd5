/*
 * Turns each frame's lane data into an LdwDetectInfo and keeps the latest one for getDetectInfo
 * readers. update() builds the info through buildDetectInfo, which maps the departure value to a
 * LaneResultType and copies line points into lineRect; a failed or missing build clears the stored
 * info only once more than 10 ms have passed since the last success. Static helpers copy bundled
 * assets into a directory on external storage through FileCipher.saveStream with a caller-supplied
 * key prefix.
 */
package com.cybenor.adas.ldw;

import android.content.Context;

import com.cybenor.adas.apiserver.model.AdasPoint;
import com.cybenor.adas.apiserver.model.LdwDetectInfo;
import com.cybenor.adas.dao.CybeNorLdwData;
import com.cybenor.adas.dao.LaneResultType;
import com.selvarel.des.FileCipher;

import java.io.File;
import java.io.InputStream;
import java.util.List;

public final class LaneResultHolder {
    private Context context;
    private LdwDetectInfo detectInfo;
    /**
     * Time in milliseconds of the last successful build; it starts at 0, so the first null update
     * clears at once.
     */
    private long lastDetectTime;

    public LaneResultHolder() {
        lastDetectTime = 0L;
    }

    public final LdwDetectInfo getDetectInfo() {
        return detectInfo;
    }

    private void setDetectInfo(LdwDetectInfo detectInfo) {
        this.detectInfo = detectInfo;
    }

    /**
     * Short gaps are tolerated: after a success at 1000 ms, a null at 1005 ms keeps the old info
     * while one at 1012 ms drops it.
     */
    public final void update(CybeNorLdwData ldwData) {
        LdwDetectInfo info = buildDetectInfo(ldwData);
        if (info != null) {
            lastDetectTime = System.currentTimeMillis();
            this.detectInfo = info;
        } else {
            long now = System.currentTimeMillis();
            if (now - lastDetectTime > 10L) {
                this.detectInfo = null;
            }
        }
    }

    /**
     * Returns null for null input, and when reading the points fails.
     */
    private static LdwDetectInfo buildDetectInfo(CybeNorLdwData ldwData) {
        LdwDetectInfo info = new LdwDetectInfo();
        if (ldwData == null) {
            return null;
        }
        try {
            List<CybeNorLdwData.CybeNorPoint> leftPoints = ldwData.getLeft_line();
            List<CybeNorLdwData.CybeNorPoint> rightPoints = ldwData.getRight_line();
            List<CybeNorLdwData.CybeNorPoint> virtualPoints = ldwData.getVirtaul_line();
            // State, lane count and vpy values are set for every departure value, including
            // unknown ones that reach default.
            int departure = ldwData.getDeparture_value();
            info.setDetectState(departure);
            info.setLaneCount(ldwData.getLine_count());
            info.setVpy0(ldwData.getVpy0());
            info.setVpy1(ldwData.getVpy1());

            // Mapping: -1 calibration, 0 nothing with no points, 1 normal, 2 left, 3 right, 4
            // line; any other value leaves the result type and points unset.
            switch (departure) {
                case -1:
                    int i;
                    // Slots 0 to 2 take the left points in reverse, so left point 2 lands in slot
                    // 0; slots from 3 take the right points in order. The left list needs at least
                    // three points.
                    for (i = 2; i >= 0; i--) {
                        info.lineRect[2 - i] = new AdasPoint(leftPoints.get(i).getX(), leftPoints.get(i).getY());
                    }
                    for (i = 0; i < rightPoints.size(); i++) {
                        info.lineRect[i + 3] = new AdasPoint(rightPoints.get(i).getX(), rightPoints.get(i).getY());
                    }
                    info.setDetectResult(LaneResultType.calibration);
                    break;
                case 0:
                    info.setDetectResult(LaneResultType.nothing);
                    break;
                case 1:
                    for (i = 2; i >= 0; i--) {
                        info.lineRect[2 - i] = new AdasPoint(leftPoints.get(i).getX(), leftPoints.get(i).getY());
                    }
                    for (i = 0; i < rightPoints.size(); i++) {
                        info.lineRect[i + 3] = new AdasPoint(rightPoints.get(i).getX(), rightPoints.get(i).getY());
                    }
                    info.setDetectResult(LaneResultType.normal);
                    break;
                case 2:
                    for (i = 2; i >= 0; i--) {
                        info.lineRect[2 - i] = new AdasPoint(leftPoints.get(i).getX(), leftPoints.get(i).getY());
                    }
                    for (i = 0; i < rightPoints.size(); i++) {
                        info.lineRect[i + 3] = new AdasPoint(rightPoints.get(i).getX(), rightPoints.get(i).getY());
                    }
                    info.setDetectResult(LaneResultType.left);
                    break;
                case 3:
                    for (i = 2; i >= 0; i--) {
                        info.lineRect[2 - i] = new AdasPoint(leftPoints.get(i).getX(), leftPoints.get(i).getY());
                    }
                    for (i = 0; i < rightPoints.size(); i++) {
                        info.lineRect[i + 3] = new AdasPoint(rightPoints.get(i).getX(), rightPoints.get(i).getY());
                    }
                    info.setDetectResult(LaneResultType.right);
                    break;
                case 4:
                    // Virtual-line points fill lineRect from slot 0 instead of the left and right
                    // layout.
                    for (i = 0; i < virtualPoints.size(); i++) {
                        info.lineRect[i] = new AdasPoint(virtualPoints.get(i).getX(), virtualPoints.get(i).getY());
                    }
                    info.setDetectResult(LaneResultType.line);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Any failure, such as a left list shorter than three points or more points than
            // lineRect holds, gives null, which update handles like missing data.
            e.printStackTrace();
            return null;
        }
        return info;
    }

    /**
     * Copies the bundled config.txt into the fixed test directory with the given key prefix.
     */
    private static void copyConfigFile(Context context, String keyPrefix) {
        copyAsset("config.txt", "/mnt/sdcard/test", context, keyPrefix);
    }

    /**
     * Same as copyConfigFile but for the EN_car_lbp_init_configb.xml asset, and callable from
     * outside.
     */
    public static void copyLbpConfig(Context context, String keyPrefix) {
        copyAsset("EN_car_lbp_init_configb.xml", "/mnt/sdcard/test", context, keyPrefix);
    }

    private static void prepare() {
    }

    /**
     * Creates the target directory when absent, then hands the asset stream to
     * FileCipher.saveStream under the same file name; exceptions are printed and not rethrown, so
     * callers get no failure signal.
     */
    private static void copyAsset(String fileName, String targetDir, Context context, String keyPrefix) {
        try {
            InputStream inputStream = context.getAssets().open(fileName);
            File target = new File(targetDir);
            if (!target.exists()) {
                target.mkdirs();
            }
            FileCipher.saveStream(new File(target, fileName), inputStream, keyPrefix);
            inputStream.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
