/*
 * Wraps a lane-and-car detection engine object for setup, tuning and per-frame detection. The
 * caller copies config assets into /mnt/sdcard/test, initialises the lane and car algorithms, then
 * passes gray camera frames to detectLaneAndCar, which parses the engine's JSON reply into a
 * DetectDataInfo. setWarnConfig sends each warning setting to the engine and also stores it in
 * AdasConf static fields, so the engine and the Java side hold the same values. Only the Context
 * constructor sets context, warper and gson, so every instance method needs an object built that
 * way.
 */
package com.cybenor.adas.control;

import android.content.Context;
import android.util.Log;

import com.selvarel.des.FileCipher;
import com.cybenor.adas.apiserver.AdasConf;
import com.cybenor.adas.apiserver.model.JavaCameraFrame;
import com.cybenor.adas.apiserver.out.CvCameraViewFrame;
import com.cybenor.adas.dao.DetectDataInfo;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.InputStream;

import org.opencv.core.Mat;

import tianjin.cybenor.cybenor_adas.AdasCarLaneWarper;

public final class LaneAdasController {
    private Context context;
    private AdasCarLaneWarper warper;
    private Gson gson;

    public LaneAdasController() {
    }

    public LaneAdasController(Context context) {
        this.context = context;
        this.warper = new AdasCarLaneWarper();
        this.gson = new Gson();
    }

    /**
     * Copies four assets with the engine's key string as content and config.json with null
     * content, all through copyAssetFile. Each copy fails on its own, so one missing asset does
     * not stop the others.
     */
    public final void copyConfigAssets() {
        String kimiStr = warper.getKimiStrNew();
        copyAssetFile("config.txt", "/mnt/sdcard/test", context, kimiStr);
        copyAssetFile("car_lbp_init_dconfig.xml", "/mnt/sdcard/test", context, kimiStr);
        copyAssetFile("car_lbp_init_nconfig.xml", "/mnt/sdcard/test", context, kimiStr);
        copyAssetFile("car_lbp_init_config.xml", "/mnt/sdcard/test", context, kimiStr);
        copyAssetFile("config.json", "/mnt/sdcard/test", context, null);
    }

    /**
     * The lane setup takes height before width. The LDW period is 1000 / DETECT_SEQUENCE cast to
     * short, so a sequence of 10 gives 100. Car init runs before car start.
     */
    public final void initAlgorithms() {
        warper.laneInitNew(AdasConf.IN_FRAME_HEIGHT, AdasConf.IN_FRAME_WIDTH);
        warper.setLDWParameterNew((short) (1000 / AdasConf.DETECT_SEQUENCE), AdasConf.LANE_WARN_LEVEL);
        warper.carInitNew();
        warper.carStartNew();
    }

    public final void releaseLane() {
        warper.laneReleaseNew();
    }

    /**
     * Returns the engine's status code unchanged.
     */
    public final int passData(String token, String datasDir, String libsDir) {
        return warper.passNew(token, datasDir, libsDir);
    }

    /**
     * A mode of 0 also pushes the point to the lane vanish-point setter. Any other value sets only
     * the first one.
     */
    public final void setVanishPointParams(int x, int y, int mode) {
        if (mode == 0) {
            warper.setVPParaNew(x, y);
            warper.setVPParaLaneNew(x, y);
        } else {
            warper.setVPParaNew(x, y);
        }
    }

    /**
     * The frame must be a JavaCameraFrame. Any other type throws ClassCastException, which the
     * second catch turns into null. Malformed JSON also returns null, and so does a null reply,
     * because Gson returns null for null input. Callers must handle null. The engine gets the gray
     * Mat's native address, its height and width, and the speed as a float.
     */
    public final DetectDataInfo detectLaneAndCar(CvCameraViewFrame frame) {
        try {
            Mat output = ((JavaCameraFrame) frame).gray();
            String jsonResult = warper.laneCarDetectNew2(output.nativeObj, output.height(), output.width(), (float) AdasConf.CAR_SPEED);
            Log.e("adas_result_data", "data---------------------------------" + jsonResult);
            return gson.fromJson(jsonResult, DetectDataInfo.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e2) {
            e2.printStackTrace();
            return null;
        }
    }

    public final void setDetectState(int laneState, int carState, int peopleState) {
        warper.setDetectStateNew(laneState, carState, peopleState);
    }

    /**
     * The native setter is called first, then the Java mirror is updated. An unknown type changes
     * nothing.
     */
    public final void setWarnConfig(int type, int carSpeed, int sensitivity, int passTime, int anticipateTime) {
        // type picks one of five engine setters and the matching group of AdasConf fields. 0 is
        // lane switch, 1 is lane out, 2 is car distance, 3 is car crash, and 4 uses setPeoDisConf
        // but writes to the PeoConf CRASH_* fields.
        switch (type) {
            case 0:
                warper.setLaneSwitchConf(carSpeed, sensitivity, passTime, anticipateTime);
                AdasConf.LaneConf.SWITCH_PRESPEED = carSpeed;
                AdasConf.LaneConf.SWITCH_SENVAL = sensitivity;
                AdasConf.LaneConf.SWITCH_FREQVAL = passTime;
                AdasConf.LaneConf.SWITCH_PRETIME = anticipateTime;
                return;
            case 1:
                warper.setLaneOutConf(carSpeed, sensitivity, passTime, anticipateTime);
                AdasConf.LaneConf.OUT_PRESPEED = carSpeed;
                AdasConf.LaneConf.OUT_SENVAL = sensitivity;
                AdasConf.LaneConf.OUT_FREQVAL = passTime;
                AdasConf.LaneConf.OUT_PRETIME = anticipateTime;
                return;
            case 2:
                warper.setCarDisConf(carSpeed, sensitivity, passTime, anticipateTime);
                AdasConf.CarConf.DIS_PRESPEED = carSpeed;
                AdasConf.CarConf.DIS_SENVAL = sensitivity;
                AdasConf.CarConf.DIS_FREQVAL = passTime;
                AdasConf.CarConf.DIS_PRETIME = anticipateTime;
                return;
            case 3:
                warper.setCarCrashConf(carSpeed, sensitivity, passTime, anticipateTime);
                AdasConf.CarConf.CRASH_PRESPEED = carSpeed;
                AdasConf.CarConf.CRASH_SENVAL = sensitivity;
                AdasConf.CarConf.CRASH_FREQVAL = passTime;
                AdasConf.CarConf.CRASH_PRETIME = anticipateTime;
                return;
            case 4:
                warper.setPeoDisConf(carSpeed, sensitivity, passTime, anticipateTime);
                AdasConf.PeoConf.CRASH_PRESPEED = carSpeed;
                AdasConf.PeoConf.CRASH_SENVAL = sensitivity;
                AdasConf.PeoConf.CRASH_FREQVAL = passTime;
                AdasConf.PeoConf.CRASH_PRETIME = anticipateTime;
                return;
            default:
                return;
        }
    }

    /**
     * Uses the same period term as initAlgorithms and changes only the warning level.
     */
    public final void setLdwParameter(float level) {
        warper.setLDWParameterNew((short) (1000 / AdasConf.DETECT_SEQUENCE), level);
    }

    private static void emptyInit() {
    }

    private static void copyConfigTxt(Context context, String content) {
        copyAssetFile("config.txt", "/mnt/sdcard/test", context, content);
    }

    private static void copyCarConfigs(Context context, String content) {
        copyAssetFile("car_lbp_init_dconfig.xml", "/mnt/sdcard/test", context, content);
        copyAssetFile("car_lbp_init_nconfig.xml", "/mnt/sdcard/test", context, content);
        copyAssetFile("car_lbp_init_config.xml", "/mnt/sdcard/test", context, content);
        copyAssetFile("config.json", "/mnt/sdcard/test", context, null);
    }

    /**
     * Creates basePath and any missing parent directories, then writes basePath/name through
     * FileCipher.saveStream. Any exception is printed and swallowed, so a failed copy leaves the
     * target file unwritten and the caller is not told.
     */
    private static void copyAssetFile(String name, String basePath, Context context, String content) {
        try {
            InputStream is = context.getAssets().open(name);
            File file = new File(basePath);
            if (!file.exists()) {
                file.mkdirs();
            }
            FileCipher.saveStream(new File(file, name), is, content);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
