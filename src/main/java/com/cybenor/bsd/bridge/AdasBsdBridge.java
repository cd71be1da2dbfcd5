/*
 * Wraps the native AdasCarLaneWarper2 lane and vehicle detector. startLaneDetection sets up car
 * and lane detection at AdasBsdConf's input size, detect passes grayscale frames in and parses the
 * returned JSON into DetectDataInfo with Gson, and releaseLane frees the lane stage. The remaining
 * methods forward settings to the native side, and applyConfig also copies them into static
 * AdasBsdConf fields where other code can read them.
 */
package com.cybenor.bsd.bridge;

import android.content.Context;
import android.util.Log;

import com.cybenor.adas.apiserver.model.JavaCameraFrame;
import com.cybenor.adas.apiserver.out.CvCameraViewFrame;
import com.cybenor.adas.ldw.LaneResultHolder;
import com.cybenor.adas.dao.DetectDataInfo;
import com.cybenor.bsd.apiserver.AdasBsdConf;
import com.google.gson.Gson;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.opencv.core.Mat;

import tianjin.cybenor.cybenor_adas.AdasCarLaneWarper2;

public final class AdasBsdBridge {
    private AdasCarLaneWarper2 laneWarper;
    private Gson gson;
    /**
     * Used only by saveKimiString, which passes it with the native string to
     * LaneResultHolder.copyLbpConfig.
     */
    private Context context;

    public AdasBsdBridge(Context context) {
        this.context = context ;
        this.laneWarper = new AdasCarLaneWarper2();
        this.gson = new Gson();
    }

    public final void saveKimiString(){
        final String kimiStrNew = this.laneWarper.getKimiStrNew();
        LaneResultHolder.copyLbpConfig(context,kimiStrNew);
    }

    public final void startLaneDetection(){
        // Car init and start run before lane init at IN_FRAME_WIDTH by IN_FRAME_HEIGHT, and
        // releaseLane undoes only the lane part.
        this.laneWarper.carInitNew();
        this.laneWarper.carStartNew();
        this.laneWarper.laneInitNew(AdasBsdConf.IN_FRAME_WIDTH, AdasBsdConf.IN_FRAME_HEIGHT);
    }
    public final void releaseLane(){
        this.laneWarper.laneReleaseNew();
    }




    public final int verifyPass(String key, String code, String appId){
       // Forwards key, code and appId to the native check and returns its int result unchanged.
       return this.laneWarper.passNewSeven(key,code,appId);
    }
    public final void setVpParams(int x, int y, int width, int height){
        this.laneWarper.setVPParaNew(x,y,width,height);
    }
    public final DetectDataInfo detect(CvCameraViewFrame inputFrame){
        Mat mat;
        try {
            // A frame that is not a JavaCameraFrame throws ClassCastException, and that failure or
            // any failure in gray() is caught and returned as null, so callers must handle null.
            mat = ((JavaCameraFrame) inputFrame).gray();
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
        // Only the native Mat address is passed, with height and width, and CAR_SPEED is read on
        // every call, so a speed change applies from the next frame.
        String result = this.laneWarper.laneCarDetectNew2(mat.nativeObj, mat.height(), mat.width(), (float) AdasBsdConf.CAR_SPEED);
        Log.e("adas_result_data", "data---------------------------------Back" + result);
        // Gson yields null for a null or empty result string, which is a second way this method
        // returns null.
        return gson.fromJson(result, DetectDataInfo.class);
    }

    public final void setDetectState(int state, int path, int ldwLeft){
        this.laneWarper.setDetectStateNew(state,path,ldwLeft);
    }
    // type: 0 lane switch, 1 lane out, 2 car distance, 3 car crash, 4 pedestrian distance
    public final void applyConfig(int type,int preSpeed, int senVal, int freqVal, int preTime){
        // Each case sends the four values to the native setter first and then records them in the
        // matching AdasBsdConf group. Type 4 stores into PeoConf's CRASH_ fields, and any other
        // type changes nothing.
        switch (type){
            case 0:
                this.laneWarper.setLaneSwitchConf(preSpeed,senVal,freqVal,preTime);
                AdasBsdConf.LaneConf.SWITCH_PRESPEED = preSpeed;
                AdasBsdConf.LaneConf.SWITCH_SENVAL = senVal;
                AdasBsdConf.LaneConf.SWITCH_FREQVAL = freqVal;
                AdasBsdConf.LaneConf.SWITCH_PRETIME = preTime;
                break;
            case 1:
                this.laneWarper.setLaneOutConf(preSpeed,senVal,freqVal,preTime);
                AdasBsdConf.LaneConf.OUT_PRESPEED = preSpeed;
                AdasBsdConf.LaneConf.OUT_SENVAL = senVal;
                AdasBsdConf.LaneConf.OUT_FREQVAL = freqVal;
                AdasBsdConf.LaneConf.OUT_PRETIME = preTime;
                break;
            case 2:
                this.laneWarper.setCarDisConf(preSpeed,senVal,freqVal,preTime);
                AdasBsdConf.CarConf.DIS_PRESPEED = preSpeed;
                AdasBsdConf.CarConf.DIS_SENVAL = senVal;
                AdasBsdConf.CarConf.DIS_FREQVAL = freqVal;
                AdasBsdConf.CarConf.DIS_PRETIME = preTime;
                break;
            case 3:
                this.laneWarper.setCarCrashConf(preSpeed,senVal,freqVal,preTime);
                AdasBsdConf.CarConf.CRASH_PRESPEED = preSpeed;
                AdasBsdConf.CarConf.CRASH_SENVAL = senVal;
                AdasBsdConf.CarConf.CRASH_FREQVAL = freqVal;
                AdasBsdConf.CarConf.CRASH_PRETIME = preTime;
                break;
            case 4:
                this.laneWarper.setPeoDisConf(preSpeed,senVal,freqVal,preTime);
                AdasBsdConf.PeoConf.CRASH_PRESPEED = preSpeed;
                AdasBsdConf.PeoConf.CRASH_SENVAL = senVal;
                AdasBsdConf.PeoConf.CRASH_FREQVAL = freqVal;
                AdasBsdConf.PeoConf.CRASH_PRETIME = preTime;
                break;
            default:
                break;
        }
    }

    public final void setLdwParameter(float ldwParameter){
        // The first argument is 1000 divided by DETECT_SEQUENCE, cast to short; for example, 25
        // gives 40.
        this.laneWarper.setLDWParameterNew((short)(1000/ AdasBsdConf.DETECT_SEQUENCE),ldwParameter);
    }

    /**
     * Leaves laneWarper, gson and context null, and every instance method uses laneWarper, so a
     * working instance needs the Context constructor.
     */
    public AdasBsdBridge() {
    }

    // DES/CBC decryption, the key bytes also serve as the IV
    private static byte[] decrypt(byte[] data, String key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        byte[] keyBytes = key.getBytes();
        // The whole key byte array is the IV, so DES/CBC init accepts only keys that encode to
        // exactly 8 bytes, while DESKeySpec itself reads just the first 8.
        IvParameterSpec ivSpec = new IvParameterSpec(keyBytes);
        DESKeySpec keySpec = new DESKeySpec(keyBytes);
        SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
        return cipher.doFinal(data);
    }

    // Converts a hex string into bytes, two characters per byte
    private static byte[] hexToBytes(String hex){
        if (hex.length() <= 0) {
            return null;
        }
        // Each pair of characters becomes one byte; for example, "1f" gives high 1 and low 15,
        // which is 0x1F. An odd trailing character is dropped, and a non-hex character throws
        // NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < hex.length() / 2; i++) {
            int high = Integer.parseInt(hex.substring(i * 2, i * 2 + 1), 16);
            int low = Integer.parseInt(hex.substring(i * 2 + 1, i * 2 + 2), 16);
            bytes[i] = (byte) ((high << 4) + low);
        }
        return bytes;
    }
}
