/*
 * Validates a stored activation code through DetectManager.setOption and, when none is stored or
 * it is rejected, posts the device identifier, department id and a persisted random product id to
 * a server on a background thread to get a new code. initIdentifiers refreshes imei, productId and
 * deptId before each attempt. activate and retryActivate do the local check, while activateRemote
 * and activateDirect do the HTTP exchange, store the returned code under "hsmlAdas" and validate
 * it. Every outcome goes to the optional ActiveSuccessListener as a short status string.
 * checkPeriodically throttles attempts with the static running and requesting flags and a
 * 15-second window.
 */
package com.obvatix.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.cybenor.adas.apiserver.AdasConf;
import com.cybenor.adas.apiserver.out.ActiveSuccessListener;
import com.cybenor.adas.config.ServerConstants;
import com.cybenor.adas.ldw.DetectManager;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import org.json.JSONObject;

/**
 * The running and requesting flags are static, so an attempt in flight from one instance also
 * blocks checkPeriodically on every other instance.
 */
public final class ActivationManager {
	private TelephonyManager mTelephonyMgr;
	/**
	 * Filled by initIdentifiers. It is not cleared before a lookup, so a failed lookup keeps the
	 * value from the previous call.
	 */
	private String imei;
	/**
	 * Random UUID generated once and kept under "proIdAdas", so each request from this install
	 * sends the same value.
	 */
	private String productId;
	private String deptId;
	/**
	 * Preferences file "adas_hmsl", holding the product id, the last received activation code and
	 * the last activated imei.
	 */
	private SharedPreferences prefs = null;
	private DetectManager codeChecker;
	private Context context;
	//防止重复执行
	private static boolean running = false;
	//防止重复请求
	private static boolean requesting = false;
	//防止重复启线程请求
	private long lastCheckTime = 0;

	private ActiveSuccessListener getListener() {
		return listener;
	}

	public final void setListener(ActiveSuccessListener listener) {
		this.listener = listener;
	}
	/**
	 * Reads identifiers at once, so the telephony lookup and any first-time product id generation
	 * happen during construction.
	 */
	public ActivationManager(DetectManager codeChecker,Context context) {
		this.codeChecker = codeChecker;
		this.context = context;
		prefs = context.getSharedPreferences("adas_hmsl", 0);
		initIdentifiers();
	}
	private ActivationManager(Context context){
		this.context = context;
		prefs = context.getSharedPreferences("adas_hmsl", 0);
		initIdentifiers();
	}
	private ActiveSuccessListener listener;
	/**
	 * Returns setOption's result for a stored code, or -1 when no code is stored or the imei is
	 * unusable. The server outcome arrives later, only through the listener.
	 */
	public final synchronized int activate() {
		int result = -1;
		initIdentifiers();
		if(!("###".equals(imei)) && imei!=null) {
			// "000" is the default when no code has been stored yet, and it sends control straight
			// to the server request.
			String hsmlAdas = prefs.getString("hsmlAdas", "000");
			if (!hsmlAdas.equals("000")) {
				result = codeChecker.setOption(imei, productId, hsmlAdas);
				if (result == 0) {
					AdasConf.IS_ACTIVE = true;
					if (listener != null) {
						// "1" + 0 yields "10", which is distinct from the plain "1" sent after a
						// server activation.
						listener.onActiveCallBack("1" +  result);
					}
					Log.i("adas_hsml_log", "10:激活成功++");
				} else {
					// onReceive in NetWorkStateReceiver calls activate on the main thread, where
					// Android forbids network I/O, so the request runs on a new thread. That
					// thread waits for this object's monitor until activate returns, because
					// activateRemote is synchronized too.
					new Thread(new Runnable() {
						@Override
						public void run() {
							activateRemote();
						}
					}).start();
				}
			} else {
				new Thread(new Runnable() {
					@Override
					public void run() {
						activateRemote();
					}
				}).start();
			}
		}else{
			if(listener != null) listener.onActiveCallBack("-1");
			Log.i("adas_hsml_log", "-1：imei获取错误");
		}
		return result;
	}

	// 检验已存储的激活码，无效时重新请求激活
	private synchronized int retryActivate(){
		int result = -1;
		initIdentifiers();
		if(!("###".equals(imei)) && imei!=null) {
			String hsmlAdas = prefs.getString("hsmlAdas", "000");
			if (!hsmlAdas.equals("000")) {
				result = codeChecker.setOption(imei, productId, hsmlAdas);
				if (result == 0) {
					AdasConf.IS_ACTIVE = true;
					if (listener != null) {
						listener.onActiveCallBack("1" +  result);
					}
					Log.i("adas_hsml_log", "10:激活成功++");
				} else {
					new Thread(new Runnable() {
						@Override
						public void run() {
							activateDirect();
						}
					}).start();
				}
			} else {
				new Thread(new Runnable() {
					@Override
					public void run() {
						activateDirect();
					}
				}).start();
			}
		}else{
			if(listener != null) listener.onActiveCallBack("-1");
			Log.i("adas_hsml_log", "-1：imei获取错误");
		}
		return result;
	}


	/**
	 * Posts a form body and maps the JSON "status" to listener codes. "03" and "04" carry an
	 * ActivationCode, which is saved before it is validated, so a rejected code still replaces the
	 * stored one. Other statuses map to "01", "06", "07", "08" or "09". A non-200 reply reports an
	 * empty string, and any Exception reports "11".
	 */
	public final synchronized void activateDirect() {
		try {
			if (!isNetworkAvailable(context)) {
				if(listener != null) listener.onActiveCallBack("05");
				Log.i("adas_hsml_log", "05:网络不可用");
			} else {
				URL url = new URL("");
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(60000);
				conn.setReadTimeout(15000);
				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setRequestProperty("Charset", "UTF-8");
				
				// deptId comes from AdasConf.deptID, and productId from preferences, both set in
				// initIdentifiers.
				String param = "deptid=" + deptId 
						+ "&imei=" + imei
						+ "&productID=" + productId;
				
				// getBytes uses the platform default charset, which is UTF-8 on Android, matching
				// the Charset header.
				conn.getOutputStream().write(param.getBytes());
				conn.getOutputStream().flush();
				
				if (conn.getResponseCode() == 200) {
	    			String result = readStream(conn.getInputStream());
	    			JSONObject json = new JSONObject(result);
	    			
	    			String resultCode = json.getString("status") ;
	    			
	    			if (resultCode.equals("03") || resultCode.equals("04")) {
	    				String hsmlCode = json.getString("ActivationCode");
	    				prefs.edit().putString("hsmlAdas", hsmlCode).commit();
	    				int result2 = codeChecker.setOption(imei, productId, hsmlCode);
	    				if(listener!=null){
		    				if (result2 == 0) {
		    					AdasConf.IS_ACTIVE = true;
		    					prefs.edit().putString("imei", imei).commit();
		    					listener.onActiveCallBack("1");
		    					Log.i("adas_hsml_log", "1:激活成功");
		    				} else {
		    					// For example, setOption returning 3 reports "003", and -2 reports
		    					// "00-2".
		    					listener.onActiveCallBack("00" + result2);
		    					Log.i("adas_hsml_log", "00" + result2 + ":激活码有误");
		    				}
	    				}
	    			} else {
	    				if (resultCode.equals("01")) {
	    					if(listener!=null) listener.onActiveCallBack("01");
							Log.i("adas_hsml_log", "01:参数imei为空，激活失败");
	    				} 
						else if(resultCode.equals("06")){
							Log.i("adas_hsml_log", "06:激活失败,超过激活次数限制");
							if(listener!=null) listener.onActiveCallBack("06");
						}else if(resultCode.equals("07")){
							Log.i("adas_hsml_log", "07:激活失败,已达到设定的授权总数量");
							if(listener!=null) listener.onActiveCallBack("07");
						}else if(resultCode.equals("08")){
							Log.i("adas_hsml_log", "08:激活失败,系统中无此产商信息");
							if(listener!=null) listener.onActiveCallBack("08");
						}else if(resultCode.equals("09")){
							Log.i("adas_hsml_log", "09:激活失败,系统异常");
							if(listener!=null) listener.onActiveCallBack("09");
						}else {
	    					Log.i("adas_hsml_log", "09:激活失败,未知异常");
	    					if(listener!=null) listener.onActiveCallBack("09");
	    				}
	    			}
				} else {
					// Clears requesting so that a later checkPeriodically call can start a new
					// attempt.
					requesting = false;
					Log.i("adas_hsml_log", "09:服务器错误，激活失败");
					if(listener!=null) listener.onActiveCallBack("");
				}
			}
		} catch (Exception e) {
			if(listener!=null) listener.onActiveCallBack("11");
			Log.i("adas_hsml_log", "11:客户端异常错误");
			e.printStackTrace();
		}
		// Releases the guard that checkPeriodically set before calling activate. It is reached
		// after normal completion and after a caught Exception alike.
		running = false;
	}

	/**
	 * Runs the same exchange as activateDirect against ServerConstants.activeUrl, with a shorter
	 * mapping: "01" and "02" both report "0102", "06" reports "06", and every other status reports
	 * "09".
	 */
	private synchronized void activateRemote() {
		try {
			if (!isNetworkAvailable(context)) {
				if(listener != null) listener.onActiveCallBack("05");
				Log.i("adas_hsml_log", "05:网络不可用");
			} else {
				URL url = new URL(ServerConstants.activeUrl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(60000);
				conn.setReadTimeout(15000);
				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setRequestProperty("Charset", "UTF-8");
				
				String param = "deptid=" + deptId 
						+ "&imei=" + imei
						+ "&productID=" + productId;
				
				conn.getOutputStream().write(param.getBytes());
				conn.getOutputStream().flush();
				
				if (conn.getResponseCode() == 200) {
	    			String result = readStream(conn.getInputStream());
	    			JSONObject json = new JSONObject(result);
	    			
	    			String resultCode = json.getString("status") ;
	    			
	    			if (resultCode.equals("03") || resultCode.equals("04")) {
	    				String hsmlCode = json.getString("ActivationCode");
	    				prefs.edit().putString("hsmlAdas", hsmlCode).commit();
	    				int result2 = codeChecker.setOption(imei, productId, hsmlCode);
	    				if(listener!=null){
		    				if (result2 == 0) {
								AdasConf.IS_ACTIVE = true;
		    					prefs.edit().putString("imei", imei).commit();
								listener.onActiveCallBack("1");
								Log.i("adas_hsml_log", "1:激活成功");
		    				} else {
		    					listener.onActiveCallBack("00" + result2);
								Log.i("adas_hsml_log", "00" + result2 + ":激活码有误");
		    				}
	    				}
	    			} else {
						if(resultCode.equals("01") || resultCode.equals("02")){
							Log.i("adas_hsml_log", "0102:未经授权，激活失败");
							if(listener!=null) listener.onActiveCallBack("0102");
						}
						else if(resultCode.equals("06")){
							Log.i("adas_hsml_log", "06:激活失败,超过激活次数限制");
							if(listener!=null) listener.onActiveCallBack("06");
						}else {
								Log.i("adas_hsml_log", "09:激活失败,未知异常");
								if(listener!=null) listener.onActiveCallBack("09");
						}
	    			}
				} else {
					requesting = false;
					Log.i("adas_hsml_log", "09:服务器错误，激活失败");
					if(listener!=null) listener.onActiveCallBack("");
				}
			}
		} catch (Exception e) {
			if(listener!=null) listener.onActiveCallBack("11");
			Log.i("adas_hsml_log", "11:客户端异常错误");
			e.printStackTrace();
		}
		running = false;
	}
	
	/**
	 * Tries getDeviceId first. If that yields null or empty, it calls getImei through reflection,
	 * so a missing method only ends in the catch. deptId is refreshed on every call, whatever the
	 * lookups did.
	 */
	private void initIdentifiers() {
		mTelephonyMgr = (TelephonyManager) context.getSystemService(
				Context.TELEPHONY_SERVICE);
		try{
            try {
				imei = mTelephonyMgr.getDeviceId();
			}catch (Exception e){
				e.printStackTrace();
			}

            if (imei == null || imei.length() == 0) {
            	try {
            		Method method = mTelephonyMgr.getClass().getMethod("getImei");
            		imei = (String) method.invoke(mTelephonyMgr);
            		
            	} catch (Exception e) {
            		e.printStackTrace();
            	}
            }
            
            productId = prefs.getString("proIdAdas", "#");
            // "#" marks a missing id. A new UUID is committed once and then reused on later calls.
            if (productId.equals("#")) {
            	productId = UUID.randomUUID().toString();
            	prefs.edit().putString("proIdAdas", productId).commit();
            }
            
        }catch(SecurityException e){
            e.printStackTrace();
			Log.i("adas_hsml_log", "未获取imei权限");
        }
		deptId = AdasConf.deptID;
	}
	
	/**
	 * Reads the body in 4096-byte chunks until end of stream. An IOException stops the loop and
	 * returns whatever was collected, which JSONObject may then reject.
	 */
	private static String readStream(InputStream in) {
		StringBuffer sb = new StringBuffer();
		try {
			byte[] buf = new byte[4096];
			int count = -1;
			while ((count = in.read(buf)) != -1) {
				sb.append(new String(buf, 0, count));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	private static void showToast(final Context context, final String text) {
		// Off the main thread, this prepares a Looper for the current thread and calls loop, which
		// blocks that thread.
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		} else {
			Looper.prepare();
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			Looper.loop();
		}
	}

	/**
	 * Below API 23, returns true if the fixed mobile, Wi-Fi or Ethernet type is connected and
	 * available. From API 23, it scans all networks and keeps the last one seen per type name,
	 * counting anything not "MOBILE" or "WIFI" as the third slot. It then tests only the first
	 * present slot, in the order mobile, Wi-Fi, other.
	 */
	private static boolean isNetworkAvailable(Context context){
		//判断手机版本
		if(android.os.Build.VERSION.SDK_INT<23){
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(	Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifiNetworkInfo = manager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mobileNetworkInfo = manager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo networkInfo = manager
					.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);

			if (mobileNetworkInfo != null && mobileNetworkInfo.isConnected()
					&& mobileNetworkInfo.isAvailable()) {
				return true;
			}
			else if (wifiNetworkInfo != null && wifiNetworkInfo.isConnected()
					&& wifiNetworkInfo.isAvailable()) {
				return true;
			}
			else if (networkInfo != null && networkInfo.isConnected()
					&& networkInfo.isAvailable()) {
				return true;
			}
			else {
				return false;
			}
		}else {
			//api>=23的版本使用这种
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(
					Context.CONNECTIVITY_SERVICE);
			Network[] networks = manager.getAllNetworks();
			StringBuilder sb = new StringBuilder();
			NetworkInfo mobileNetworkInfo = null;
			NetworkInfo wifiNetworkInfo = null;
			NetworkInfo ethnetNetworkInfo = null;
			for (int i = 0; i < networks.length; i++){
				NetworkInfo networkInfo = manager.getNetworkInfo(networks[i]);
				if (networkInfo != null){
					String typeName = networkInfo.getTypeName();
					if ("MOBILE".equals(typeName)) {
						mobileNetworkInfo = networkInfo;
					} else if ("WIFI".equals(typeName)) {
						wifiNetworkInfo = networkInfo;
					} else {
						ethnetNetworkInfo = networkInfo;
					}
				}
			}
			if (mobileNetworkInfo != null) {
				if (mobileNetworkInfo.isConnected()
						&& mobileNetworkInfo.isAvailable()) {
					return true;
				} else {
					return false;
				}
			} else if (wifiNetworkInfo != null) {
				if (wifiNetworkInfo.isConnected()
						&& wifiNetworkInfo.isAvailable()) {
					return true;
				} else {
					return false;
				}
			} else if (ethnetNetworkInfo != null) {
				if (ethnetNetworkInfo.isConnected()
						&& ethnetNetworkInfo.isAvailable()) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
	}
	
	/**
	 * Returns early while requesting is set or when less than 15000 ms have passed since
	 * lastCheckTime. Otherwise, if no attempt is running, it sets both flags and calls activate.
	 * For example, calls at t and t+10 s yield one attempt; a call at t+16 s proceeds only once
	 * both flags are clear. lastCheckTime is updated even when running blocked the attempt, which
	 * restarts the window.
	 */
	public final void checkPeriodically() {
		if (requesting) {
			return;
		}
		long now = System.currentTimeMillis();
		if (now-lastCheckTime<15000) {
			return;
		}
		if (!running) {
			running = true;
			requesting = true;
			activate();
		}
		lastCheckTime = System.currentTimeMillis();
	}
}
