/*
 * Wraps a blind-spot detection pipeline behind one object. The constructor calls
 * LibLoader.loaderLibs, then builds a frame handler, an overlay detector that takes that handler,
 * an activation manager and a draw process that both use the detector, and finally reloads the
 * stored vanishing point. Frames enter through processDataAsynBack, which passes at most one frame
 * per DETECT_SEQUENCE_BACK milliseconds to the detector. On every call, though, it reads the
 * latest detection info and hands it to the draw process and both callbacks. Frame size, vanishing
 * point, warning level and speed live in AdasBsdConf's static fields, so all instances share them.
 */
package com.cybenor.bsd.apiserver;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.util.Log;

import com.cybenor.adas.apiserver.LibLoader;
import com.cybenor.adas.apiserver.model.CdwDetectInfo;
import com.cybenor.adas.apiserver.out.ActiveSuccessListener;
import com.cybenor.adas.apiserver.out.CvCameraViewFrame;
import com.cybenor.adas.apiserver.out.DetectInitSuccessListener;
import com.cybenor.bsd.apiserver.out.MatDrawProcessManBack;
import com.cybenor.bsd.util.FrameHandler;
import com.cybenor.bsd.detect.BsdOverlay;
import com.obvatix.util.ActivationManager2;
import com.obvatix.util.NetWorkStateReceiver;

public class AdasBackServer {
    private FrameHandler adasServicePoolBack;
    private BsdOverlay laneCarServerManagerBack;
    private ActivationManager2 lisenceManagerBack;
    private MatDrawProcessManBack matDrawProcessBack;
    private Context mContext;
    /**
     * Preferences file "adas_vp_bsd", which stores the vanishing point under mv_x and mv_y and the
     * FCW levels; it is read by initVPPara and getVPPara.
     */
    private SharedPreferences spf = null;
    DetectInitSuccessListener detectInitSuccessListener;
    ActiveSuccessListener activeSuccessListener;

    public DetectInitSuccessListener getDetectInitSuccessListener() {
        return detectInitSuccessListener;
    }

    public void setDetectInitSuccessListener(DetectInitSuccessListener detectInitSuccessListener) {
        this.detectInitSuccessListener = detectInitSuccessListener;
    }

    public ActiveSuccessListener getActiveSuccessListener() {
        return activeSuccessListener;
    }

    /**
     * Also forwards the listener to the activation manager, so activation results reach it; a null
     * listener is forwarded as null.
     */
    public void setActiveSuccessListener(ActiveSuccessListener activeSuccessListener) {
        this.activeSuccessListener = activeSuccessListener;
        this.lisenceManagerBack.setListener(activeSuccessListener);
    }

    public interface CameraDataProcessCallBack {
        void onProcessBack(CdwDetectInfo cdwDetectInfo);
    }

    public interface CameraDataProcessCallBack2 {
        void onProcessBack2(CdwDetectInfo cdwDetectInfo);
    }

    /**
     * The build order matters: the overlay needs the frame handler, and the activation manager and
     * draw process need the overlay. spf must be set before initVPPara reads it.
     */
    public AdasBackServer(Context context) {
        LibLoader.loaderLibs();
        this.mContext = context;
        this.adasServicePoolBack = new FrameHandler();
        this.laneCarServerManagerBack = new BsdOverlay(context, this.adasServicePoolBack);
        this.lisenceManagerBack = new ActivationManager2(this.laneCarServerManagerBack, context);
        this.matDrawProcessBack = new MatDrawProcessManBack(this.laneCarServerManagerBack.getCarManager());
        Log.i("adas_log", "bsd_sdk_version:" + AdasBsdConf.SDK_VERSION);
        // Mode 0 is Context.MODE_PRIVATE.
        this.spf = context.getSharedPreferences("adas_vp_bsd", 0);
        initVPPara();
    }

    NetWorkStateReceiver netWorkStateReceiver = null;
    public void registerServer() {
        // The receiver is built lazily with the activation manager, so repeated calls reuse one
        // instance until unregisterServer clears it.
        if (netWorkStateReceiver == null) {
            netWorkStateReceiver = new NetWorkStateReceiver(lisenceManagerBack);
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        mContext.registerReceiver(netWorkStateReceiver, intentFilter);
    }
    /**
     * Does nothing when no receiver exists; clearing the field makes the next registerServer build
     * a fresh receiver.
     */
    public void unregisterServer() {
        if (netWorkStateReceiver != null) {
            mContext.unregisterReceiver(netWorkStateReceiver);
            netWorkStateReceiver = null;
        }
    }

    /**
     * The detector gets the current vanishing point and frame size before the worker
     * resumes. The init listener is called on the caller's thread right after that, without
     * waiting for activation to succeed.
     */
    public void startServer() {
        registerServer();
        this.laneCarServerManagerBack.start();
        this.lisenceManagerBack.activateThrottled();
        setVPInit(AdasBsdConf.IN_FRAME_WIDTH, AdasBsdConf.IN_FRAME_HEIGHT);
        startDetectThread();
        if(detectInitSuccessListener != null){
            detectInitSuccessListener.onInitSuccess();
        }
    }

    public void initConf(int w, int h) {
        setInputFrameWidthHeight(w, h);
    }

    /**
     * Exceptions are printed and swallowed, so this never throws, but if unregistering throws, the
     * detector stop on the next line is skipped.
     */
    public void serverStop() {
        try {
            unregisterServer();
            this.laneCarServerManagerBack.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reset to 0 whenever the vanishing point is set manually or at start.
     */
    int tickNumber = 0;

    /**
     * Example with frames every 100 ms at t=1000, 1100, 1200, 1300: the first is forwarded because
     * currentTimeBack starts at 0, and the next is forwarded at 1300, the first frame 250 ms or
     * more later. Callbacks still run for all four frames, so they may see the same info more than
     * once.
     */
    public void processDataAsynBack(CvCameraViewFrame cvCameraViewFrame) {

        // While not activated, every incoming frame retries activation through the throttled call.
        if (!AdasBsdConf.IS_ACTIVE) {
            this.lisenceManagerBack.activateThrottled();
        }
        if (System.currentTimeMillis() - this.currentTimeBack >= AdasBsdConf.DETECT_SEQUENCE_BACK) {
            this.currentTimeBack = System.currentTimeMillis();
            sendDataForDetectBack(cvCameraViewFrame);
        }
        processCallBackDataBack();
    }

    long currentTimeBack = 0;

    /**
     * Reads whatever detection info the car manager currently holds, which may come from an
     * earlier frame. The callbacks then run on the caller's thread, the first before the second.
     */
    private void processCallBackDataBack() {
        CdwDetectInfo detectInfo = this.laneCarServerManagerBack.getCarManager().getDetectInfo();

        // The draw process is updated before the external callbacks see the same info.
        this.matDrawProcessBack.ProcessCarValue(detectInfo, null, AdasBsdConf.CAR_SPEED);

        if (this.cameraDataProcessCallBack != null) {
            this.cameraDataProcessCallBack.onProcessBack(detectInfo);
        }

        if (this.cameraDataProcessCallBack2 != null) {
            this.cameraDataProcessCallBack2.onProcessBack2(detectInfo);
        }

    }


    /**
     * Public and unthrottled: calling it directly skips the DETECT_SEQUENCE_BACK interval check.
     */
    public void sendDataForDetectBack(CvCameraViewFrame cvCameraViewFrame) {
        this.laneCarServerManagerBack.onFrame(cvCameraViewFrame);


    }

    public void startDetectThread() {
        this.laneCarServerManagerBack.resumeWorker();
    }

    /**
     * Uses integer division, so 1280 by 720 gives centre 640, 360, and an odd width such as 865
     * gives 432. The vanishing point is moved to the frame centre only when VP_X is exactly 0,
     * which is what initVPPara leaves when nothing is stored.
     */
    public void setInputFrameWidthHeight(int width, int height) {
        AdasBsdConf.WIDTH_HEIGHT = width + "*" + height;
        AdasBsdConf.IN_FRAME_WIDTH = width;
        AdasBsdConf.IN_FRAME_HEIGHT = height;
        AdasBsdConf.centerX = width / 2;
        AdasBsdConf.centerY = height / 2;
        if (AdasBsdConf.VP_X == 0.0d) {
            AdasBsdConf.VP_X = AdasBsdConf.IN_FRAME_WIDTH / 2;
            AdasBsdConf.VP_Y = AdasBsdConf.IN_FRAME_HEIGHT / 2;
        }
    }

    private CameraDataProcessCallBack cameraDataProcessCallBack;

    public CameraDataProcessCallBack getCameraDataProcessCallBack() {
        return cameraDataProcessCallBack;
    }

    public void setCameraDataProcessCallBack(CameraDataProcessCallBack cameraDataProcessCallBack) {
        this.cameraDataProcessCallBack = cameraDataProcessCallBack;
    }

    private CameraDataProcessCallBack2 cameraDataProcessCallBack2;


    public CameraDataProcessCallBack2 getCameraDataProcessCallBack2() {
        return cameraDataProcessCallBack2;
    }

    public void setCameraDataProcessCallBack2(CameraDataProcessCallBack2 cameraDataProcessCallBack2) {
        this.cameraDataProcessCallBack2 = cameraDataProcessCallBack2;
    }

    /**
     * Sets the vanishing point manually: it pushes the point to the detector with the given size,
     * persists both coordinates, and copies them to the TEMP fields. It also clears CHECK_OK and
     * resets tickNumber.
     */
    public void setVPPara(int x, int y, int w, int h) {
        AdasBsdConf.VP_X = x;
        AdasBsdConf.VP_Y = y;
        if (this.laneCarServerManagerBack != null) {
            this.laneCarServerManagerBack.setVanishPoint((int) AdasBsdConf.VP_X, (int) AdasBsdConf.VP_Y, w, h);
        }
        // commit writes synchronously, and the two separate edits cause two writes.
        this.spf.edit().putInt("mv_x", x).commit();
        this.spf.edit().putInt("mv_y", y).commit();
        AdasBsdConf.VP_X_TEMP = AdasBsdConf.VP_X;
        AdasBsdConf.VP_Y_TEMP = AdasBsdConf.VP_Y;
        AdasBsdConf.CHECK_OK = false;
        tickNumber = 0;
    }

    /**
     * Does the same detector update and persistence as setVPPara, but leaves the TEMP fields,
     * CHECK_OK and tickNumber unchanged.
     */
    public void setVPParaAuto(int x, int y, int w, int h) {
        AdasBsdConf.VP_X = x;
        AdasBsdConf.VP_Y = y;
        if (this.laneCarServerManagerBack != null) {
            this.laneCarServerManagerBack.setVanishPoint((int) AdasBsdConf.VP_X, (int) AdasBsdConf.VP_Y, w, h);
        }
        this.spf.edit().putInt("mv_x", x).commit();
        this.spf.edit().putInt("mv_y", y).commit();
    }

    /**
     * Called from startServer with the configured input frame size rather than a caller-supplied
     * one.
     */
    private void setVPInit(int w, int h) {
        if (this.laneCarServerManagerBack != null) {
            // The detector receives the vanishing point truncated to int.
            this.laneCarServerManagerBack.setVanishPoint((int) AdasBsdConf.VP_X, (int) AdasBsdConf.VP_Y, w, h);
        }
        AdasBsdConf.VP_X_TEMP = AdasBsdConf.VP_X;
        AdasBsdConf.VP_Y_TEMP = AdasBsdConf.VP_Y;
        AdasBsdConf.CHECK_OK = false;
        tickNumber = 0;
    }

    /**
     * Returns the stored coordinates, not the current VP_X and VP_Y, and returns zeros when none
     * are stored. As a side effect, a stored x of 0 resets the static vanishing point to the frame
     * centre, for example 432, 240 for 864 by 480.
     */
    public int[] getVPPara() {
        int[] vpPara = new int[2];
        vpPara[0] = this.spf.getInt("mv_x", 0);
        vpPara[1] = this.spf.getInt("mv_y", 0);
        if (vpPara[0] == 0) {
            AdasBsdConf.VP_X = AdasBsdConf.IN_FRAME_WIDTH / 2;
            AdasBsdConf.VP_Y = AdasBsdConf.IN_FRAME_HEIGHT / 2;
        }
        return vpPara;
    }

    /**
     * Missing keys give 0 for the vanishing point and 3 for both levels. Any exception, such as a
     * ClassCastException from a key that holds another type, is swallowed and keeps the fields
     * already assigned.
     */
    private void initVPPara() {
        try {
            AdasBsdConf.VP_X = this.spf.getInt("mv_x", 0);
            AdasBsdConf.VP_Y = this.spf.getInt("mv_y", 0);
            AdasBsdConf.FCW_WARN_LEVEL = this.spf.getInt("fcw_warn_level", 3);
            AdasBsdConf.FCW_LAUNCH_LEVEL = this.spf.getInt("fcw_launch_level", 3);
        } catch (Exception e) {
        }
    }

    public String getSdkVersion() {
        return AdasBsdConf.SDK_VERSION;
    }

    public boolean getActiveState() {
        return AdasBsdConf.IS_ACTIVE;
    }

    /**
     * Clamps the level to 1..5, then sets DIS_FREQVAL = 11 − 2·level: level 1 gives 9, 3 gives 5
     * and 5 gives 1. An input of 7 becomes 5, and 0 or a negative input becomes 1.
     */
    public void setFrontCarWarnSencitivity(int level) {
        if (level > 5) {
            level = 5;
        }
        if (level <= 0) {
            level = 1;
        }
        AdasBsdConf.FCW_WARN_LEVEL = level;
        AdasBsdConf.CarConf.DIS_FREQVAL = 11 - 2 * level;
    }

    public int getFrontCarWarnSencitivity() {
        return AdasBsdConf.FCW_WARN_LEVEL;
    }

    /**
     * Stored statically and passed to the draw process on each processed frame.
     */
    public void updateCarSpeed(double speed) {
        AdasBsdConf.CAR_SPEED = speed;
    }
}
