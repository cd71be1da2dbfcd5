/*
 * Activates a detector by checking this device's IMEI and a persisted random product ID against an
 * activation code. It reuses a code saved in SharedPreferences when the verifier accepts it, and
 * otherwise fetches a new code from a server by HTTP POST. The activate methods refresh the
 * identifiers, try the stored code through configureDetector, and on a missing or rejected code
 * start a background thread that runs one of the two request methods. Outcomes reach the optional
 * listener as short status strings, and success sets the shared AdasBsdConf.IS_ACTIVE flag.
 * activateThrottled gates entry with static inProgress and requestPending flags and a 15-second
 * interval.
 */
package com.obvatix.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.cybenor.adas.apiserver.out.ActiveSuccessListener;
import com.cybenor.adas.config.ServerConstants;
import com.cybenor.bsd.apiserver.AdasBsdConf;
import com.cybenor.bsd.detect.BsdOverlay;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import org.json.JSONObject;

public final class ActivationManager2 implements BsdActivationManager {
    /**
     * Checks an IMEI, product ID and activation code through configureDetector; a return of 0 is
     * the only value this class treats as success.
     */
    private BsdOverlay codeVerifier;
    /**
     * Random UUID generated once and stored under proIdAdas, so later runs send the same value as
     * long as the preferences survive.
     */
    private String productId;
    private String deptId;
    /**
     * Can stay null when both lookups fail; the activate methods treat null and the literal ### as
     * unusable and report -1.
     */
    private String imei;
    /**
     * Private preferences file holding the product ID, the last activation code and, after a
     * server-driven success, the IMEI.
     */
    private SharedPreferences prefs = null;
    private Context context;
    private TelephonyManager telephony;
    /**
     * Optional; every report is skipped when it is null, and the outcome then shows only in the
     * log.
     */
    private ActiveSuccessListener listener;


    private ActiveSuccessListener getListener() {
        return listener;
    }

    public final void setListener(ActiveSuccessListener listener) {
        this.listener = listener;
    }


    /**
     * Opens the preferences before initIdentifiers runs, because that method reads the product ID
     * there and may write it.
     */
    public ActivationManager2(BsdOverlay codeVerifier, Context context) {
        this.codeVerifier = codeVerifier;
        this.context = context;
        prefs = context.getSharedPreferences(
                "adas_hmsl_back", Context.MODE_PRIVATE);
        initIdentifiers();
    }


    /**
     * Sets no verifier, so this constructor only loads the preferences and identifiers.
     */
    private ActivationManager2(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("adas_hmsl_back", Context.MODE_PRIVATE);
        initIdentifiers();
    }

    /**
     * 使用存储的激活码激活
     */
    public final synchronized int activateWithStoredCode() {
        // Identifiers are re-read on every call, so a permission granted after construction can
        // still yield an IMEI here.
        initIdentifiers();
        // Stays -1 when no verification ran, because of a bad IMEI or no stored code. Otherwise it
        // holds the verifier's code, and a nonzero value means a server request has already
        // started on a new thread whose result arrives only through the listener.
        int result = -1;
        if (!"###".equals(imei) && imei != null) {
            // 000 is the default for a missing key and serves below as the marker for no stored
            // code.
            String activationCode = prefs.getString("hsmlAdas_back", "000"); //读取存储的激活码
            if (!"000".equals(activationCode)) {
                result = codeVerifier.configureDetector(imei, productId, activationCode);
                if (result == 0) {
                    AdasBsdConf.IS_ACTIVE = true;
                    if (listener != null) {
                        // On success this reports 10, the digit 1 followed by the result 0.
                        listener.onActiveCallBack("1" + result);
                    }
                    Log.i("adas_hsml_log_back", "10:激活成功++");
                } else {
                    // The request runs on its own thread because it does blocking network I/O.
                    // requestActivationRetry is synchronized on this object, so it waits until
                    // this method returns.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            requestActivationRetry();
                        }
                    }).start();
                }
            } else {
                //无激活码，向服务器申请激活码
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        requestActivationRetry();
                    }
                }).start();
            }
        } else {
            // -1 is reported when no usable IMEI could be read.
            if (listener != null) {
                listener.onActiveCallBack("-1");
            }
            Log.i("adas_hsml_log_back", "-1：imei获取错误");
        }
        return result;
    }


    /**
     * Same flow as activateWithStoredCode, but a missing or rejected code falls through to
     * requestActivation, whose status mapping differs for 01, 02, 07 and 08.
     */
    private synchronized int activateWithStoredCodeOnThread() {
        initIdentifiers();
        int result = -1;
        if (!"###".equals(imei) && imei != null) {
            String activationCode = prefs.getString("hsmlAdas_back", "000"); //读取存储的激活码
            // 设备已激活过
            if (!"000".equals(activationCode)) {
                result = codeVerifier.configureDetector(imei, productId, activationCode);
                if (result == 0) {
                    AdasBsdConf.IS_ACTIVE = true;
                    if (listener != null) {
                        listener.onActiveCallBack("1" + result);
                    }
                    Log.i("adas_hsml_log_back", "10:激活成功++");
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            requestActivation();
                        }
                    }).start();
                }
            } else {
                //无激活码，向服务器申请激活码
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        requestActivation();
                    }
                }).start();
            }
        } else {
            if (listener != null) {
                listener.onActiveCallBack("-1");
            }
            Log.i("adas_hsml_log_back", "-1：imei获取错误");
        }
        return result;
    }

    /**
     * 请求激活
     */
    public final synchronized void requestActivation() {
        try {
            // Without a connection no request is sent and 05 is reported; inProgress is still
            // cleared at the end of the method.
            if (!isNetworkAvailable(context)) {
                if (listener != null) {
                    listener.onActiveCallBack("05");
                }
                Log.i("adas_hsml_log_back", "05:网络不可用");
            } else {
                URL url = new URL(ServerConstants.bsdActiveUrlPublic);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Allows 60 s to connect and 15 s per read; a timeout throws and is reported as 11
                // by the catch below.
                conn.setConnectTimeout(60000);//设置超时时间
                conn.setReadTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);//不使用缓存
                conn.setRequestProperty("Charset", "UTF-8");
                // deptId is whatever AdasBsdConf.deptID held at the last initIdentifiers call.
                String params = "deptid=" + deptId + "&imei=" + imei + "&productID=" + productId;
                //向服务器发起请求
                OutputStream out = conn.getOutputStream();
                out.write(params.getBytes());
                out.flush();
                // getResponseCode completes the exchange, and only a 200 leads to parsing the body
                // as JSON.
                int responseCode = conn.getResponseCode();
                if (responseCode == 200) {
                    InputStream is = conn.getInputStream();
                    String readStream = readStream(is);
                    JSONObject jObj = new JSONObject(readStream);
                    // getString throws when the status key is absent, which ends in the catch and
                    // reports 11.
                    String status = jObj.getString("status");
                    // Both 03 and 04 carry a code that is stored and verified.
                    if (status.equals("03") || status.equals("04")) {
                        String activate = jObj.getString("ActivationCode");
                        // The code is saved before it is verified, so a code rejected here is
                        // tried again from storage by the next activateWithStoredCode.
                        prefs.edit().putString("hsmlAdas_back", activate)
                                .commit(); //存储新申请的激活码
                        int result = codeVerifier.configureDetector(imei, productId, activate); //尝试激活
                        // IS_ACTIVE and the saved IMEI are updated only inside this listener
                        // check, so both depend on a listener being set.
                        if (listener != null) {
                            if (result == 0) {
                                AdasBsdConf.IS_ACTIVE = true;
                                prefs.edit().putString("imei", imei).commit(); // 保存本机的IMEI
                                listener.onActiveCallBack("1");
                                Log.i("adas_hsml_log_back", "1:激活成功");
                            } else {
                                // A rejection reports 00 followed by the verifier's code; for
                                // example a result of 3 gives 003.
                                listener.onActiveCallBack("00" + result);
                                Log.i("adas_hsml_log_back", "00" + result + ":激活码有误");
                            }
                        }
                    } else if (status.equals("01")) {
                        if (listener != null) {
                            listener.onActiveCallBack("01");
                        }
                        Log.i("adas_hsml_log_back", "01:参数imei为空，激活失败");
                    }else if (status.equals("06")) {
                        Log.i("adas_hsml_log_back", "06:激活失败,超过激活次数限制");
                        if (listener != null) {
                            listener.onActiveCallBack("06");
                        }
                    }else if (status.equals("07")) {
                        Log.i("adas_hsml_log_back", "07:激活失败,已达到设定的授权总数量");
                        if (listener != null) {
                            listener.onActiveCallBack("07");
                        }
                    }else if (status.equals("08")) {
                        Log.i("adas_hsml_log_back", "08:激活失败,系统中无此产商信息");
                        if (listener != null) {
                            listener.onActiveCallBack("08");
                        }
                    }else if (status.equals("09")) {
                        Log.i("adas_hsml_log_back", "09:激活失败,系统异常");
                        if (listener != null) {
                            listener.onActiveCallBack("09");
                        }
                    }
                    else {
                        // Any other status, including 02, is reported as 09, the same as a system
                        // error.
                        Log.i("adas_hsml_log_back", "09:激活失败,未知异常");
                        if (listener != null) {
                            listener.onActiveCallBack("09");
                        }
                    }
                } else {
                    // Only a non-200 response clears requestPending, which lets activateThrottled
                    // try again after its 15-second gap; the listener then gets an empty string.
                    requestPending = false;
                    Log.i("adas_hsml_log_back", "09:服务器错误，激活失败");
                    if (listener != null) {
                        listener.onActiveCallBack("");
                    }
                }
            }
        } catch (Exception e) {
            // A bad URL, an I/O failure, a timeout or a JSON error all end here and report 11.
            if (listener != null) {
                listener.onActiveCallBack("11");
            }
            Log.i("adas_hsml_log_back", "11:客户端异常错误");
            e.printStackTrace();
        }
        // Runs on every path, including after the catch, so inProgress does not block the next
        // throttled call.
        inProgress = false;
    }

    /**
     * Sends the same request as requestActivation and is used by activateWithStoredCode. It folds
     * statuses 01 and 02 into 0102, and 07, 08 and 09 fall to the catch-all 09.
     */
    private synchronized void requestActivationRetry() {
        try {
            if (!isNetworkAvailable(context)) {
                if (listener != null) {
                    listener.onActiveCallBack("05");
                }
                Log.i("adas_hsml_log_back", "05:网络不可用");
            } else {
                URL url = new URL(ServerConstants.bsdActiveUrlPublic);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(60000);//设置超时时间
                conn.setReadTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);//不使用缓存
                conn.setRequestProperty("Charset", "UTF-8");
                String params = "deptid=" + deptId + "&imei=" + imei + "&productID=" + productId;
                //向服务器发起请求
                OutputStream out = conn.getOutputStream();
                out.write(params.getBytes());
                out.flush();
                int responseCode = conn.getResponseCode();
                if (responseCode == 200) {
                    InputStream is = conn.getInputStream();
                    String readStream = readStream(is);
                    JSONObject jObj = new JSONObject(readStream);
                    String status = jObj.getString("status");
                    if (status.equals("03") || status.equals("04")) {
                        String activate = jObj.getString("ActivationCode");
                        prefs.edit().putString("hsmlAdas_back", activate)
                                .commit(); //存储新申请的激活码
                        int result = codeVerifier.configureDetector(imei, productId, activate); //尝试激活
                        if (listener != null) {
                            if (result == 0) {
                                AdasBsdConf.IS_ACTIVE = true;
                                prefs.edit().putString("imei", imei).commit(); // 保存本机的IMEI
                                listener.onActiveCallBack("1");
                                Log.i("adas_hsml_log_back", "1:激活成功");
                            } else {
                                listener.onActiveCallBack("00" + result);
                                Log.i("adas_hsml_log_back", "00" + result + ":激活码有误");
                            }
                        }
                    } else if (status.equals("01")) {
                        if (listener != null) {
                            // 01 and 02 both map to the single code 0102 here, unlike
                            // requestActivation, which reports 01 alone and treats 02 as unknown.
                            listener.onActiveCallBack("0102");
                        }
                        Log.i("adas_hsml_log_back", "0102:未经授权，激活失败");
                    } else if (status.equals("02")) {
                        if (listener != null) {
                            listener.onActiveCallBack("0102");
                        }
                        Log.i("adas_hsml_log_back", "0102:未经授权，激活失败");
                    }else if (status.equals("06")) {
                        Log.i("adas_hsml_log_back", "06:激活失败,超过激活次数限制或者未经授权");
                        if (listener != null) {
                            listener.onActiveCallBack("06");
                        }
                    }else {
                        Log.i("adas_hsml_log_back", "09:激活失败,未知异常");
                        if (listener != null) {
                            listener.onActiveCallBack("09");
                        }
                    }
                } else {
                    requestPending = false;
                    Log.i("adas_hsml_log_back", "09:服务器错误，激活失败");
                    if (listener != null) {
                        listener.onActiveCallBack("");
                    }
                }
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onActiveCallBack("11");
            }
            Log.i("adas_hsml_log_back", "11:客户端异常错误");
            e.printStackTrace();
        }
        // Cleared on every path, as in requestActivation, so either request method releases the
        // throttle's in-progress flag.
        inProgress = false;
    }

    /**
     * 初始化产品id和IMEI
     */
    private void initIdentifiers() {
        //IMEI
        telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Each IMEI lookup catches its own exceptions, so a failure leaves imei at its previous
        // value and the product ID is still loaded.
        try {
            try {
                imei = telephony.getDeviceId();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (imei == null || imei.length() == 0) {
                try {
                    //反射调用非公开的接口
                    Method method = telephony.getClass().getMethod("getImei");
                    imei = (String) method.invoke(telephony);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            productId = prefs.getString("proIdAdas", "#"); //读取产品ID
            // # marks a missing key, so a UUID is generated and committed only the first time.
            if (productId.equals("#")) {
                productId = UUID.randomUUID().toString(); //产品ID
                prefs.edit().putString("proIdAdas", productId).commit(); //保存产品Id
            }
        } catch (SecurityException se) {
            se.printStackTrace();
            Log.i("adas_hsml_log_back", "未获取imei权限");
        }
        // Re-read on each call, so a change to AdasBsdConf.deptID is picked up before the next
        // request.
        deptId = AdasBsdConf.deptID; //供应商ID
    }


    /**
     * 将流转换为字符串显示
     */
    private static String readStream(InputStream is) {
        // Reads 4 KB chunks until the stream ends; an IOException returns whatever was read so
        // far.
        StringBuffer sb = new StringBuffer();
        try {
            int len;
            byte[] buf = new byte[4 * 1024];
            while ((len = is.read(buf)) != -1) {
                sb.append(new String(buf, 0, len));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * 显示Toast
     *
     * @param context
     * @param msg
     */
    private static void showToast(Context context, String msg) {
        // On the main thread the toast is shown directly. On any other thread a Looper is prepared
        // so Toast can be created there, and Looper.loop then blocks that thread to run its
        // message queue.
        Thread current = Thread.currentThread();
        Looper mainLooper = Looper.getMainLooper();
        Thread mainThread = mainLooper.getThread();
        if (mainThread == current) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            Looper.prepare();
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            Looper.loop();
        }
    }

    /**
     * 检查网络连接
     */
    private static boolean isNetworkAvailable(Context context) {
        // Below API 23 the three per-type lookups are used; from 23 on, every network is listed
        // and sorted by type name.
        if (Build.VERSION.SDK_INT < 23) {
            ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWiFiNetworkInfo = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mMobileNetworkInfo = cManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo mEthNetworkInfo = cManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
            if (mWiFiNetworkInfo != null && mWiFiNetworkInfo.isConnected() && mWiFiNetworkInfo.isAvailable()) {
                return true;
            } else if (mMobileNetworkInfo != null && mMobileNetworkInfo.isConnected() && mMobileNetworkInfo.isAvailable()) {
                return true;
            } else if (mEthNetworkInfo != null && mEthNetworkInfo.isConnected() && mEthNetworkInfo.isAvailable()) {
                return true;
            } else {
                return false;
            }
        } else {
            ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network[] allNetworks = cManager.getAllNetworks();
            StringBuilder stringBuilder = new StringBuilder();
            NetworkInfo mMobileNetworkInfo = null, mWiFiNetworkInfo = null, mEthNetworkInfo = null;
            // A later network of the same type replaces an earlier one, and any type other than
            // MOBILE or WIFI is stored in the ethernet slot.
            for (int i = 0; i < allNetworks.length; i++) {
                NetworkInfo networkInfo = cManager.getNetworkInfo(allNetworks[i]);
                if (networkInfo != null) {
                    String TypeName = networkInfo.getTypeName();
                    if ("MOBILE".equals(TypeName)) {
                        mMobileNetworkInfo = networkInfo;
                    } else if ("WIFI".equals(TypeName)) {
                        mWiFiNetworkInfo = networkInfo;
                    } else {
                        mEthNetworkInfo = networkInfo;
                    }
                }
            }
            // Only the first non-null slot, in the order mobile, Wi-Fi, other, decides the result.
            if (mMobileNetworkInfo != null) {
                if (mMobileNetworkInfo.isConnected() && mMobileNetworkInfo.isAvailable()) {
                    return true;
                }
            } else if (mWiFiNetworkInfo != null) {
                if (mWiFiNetworkInfo.isConnected() && mWiFiNetworkInfo.isAvailable()) {
                    return true;
                }
            } else if (mEthNetworkInfo != null) {
                if (mEthNetworkInfo.isConnected() && mEthNetworkInfo.isAvailable()) {
                    return true;
                }
            } else {
                return false;
            }
        }

        return false;
    }

    /**
     * Time of the last gated attempt, kept per instance, while the two flags below are static and
     * shared by all instances.
     */
    private long lastAttemptTime = 0L;
    /**
     * Set by activateThrottled and cleared at the end of either request method.
     */
    private static boolean inProgress = false;
    /**
     * Set by activateThrottled; the request methods clear it only after a non-200 response.
     */
    private static boolean requestPending = false;

    public final void activateThrottled() {
        // A call 10 s after the last attempt is ignored, while one 15 s or more after it proceeds
        // if no request is pending. With a lastAttemptTime of 0 the first call always passes the
        // time check.
        if (!requestPending && (System.currentTimeMillis() - lastAttemptTime) >= 15000) {
            if (!inProgress) {
                inProgress = true;
                requestPending = true;
                // Any server request this starts runs on its own thread, so this returns before
                // the request finishes and the flags stay set until it ends.
                activateWithStoredCode();
            }
            // Updated even when inProgress blocked the attempt, so a blocked call also restarts
            // the 15-second wait.
            lastAttemptTime = System.currentTimeMillis();
        }
    }
}
