/*
 * Reacts to connectivity broadcasts by checking for a usable mobile, Wi-Fi or other network, then
 * asking its manager to activate while the matching flag, AdasConf.IS_ACTIVE or
 * AdasBsdConf.IS_ACTIVE, is still false. Each constructor sets just one of the two managers, so
 * only that manager's branch passes its null check.
 */
package com.obvatix.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import com.cybenor.adas.apiserver.AdasConf;
import com.cybenor.bsd.apiserver.AdasBsdConf;

public class NetWorkStateReceiver extends BroadcastReceiver {
	/**
	 * The constructor that did not run leaves this null, which makes its activation calls skip.
	 */
	private ActivationManager activationManager = null;
	private BsdActivationManager bsdActivationManager = null;

	public NetWorkStateReceiver(ActivationManager activationManager) {
		this.activationManager = activationManager;
	}

	public NetWorkStateReceiver(BsdActivationManager bsdActivationManager) {
		this.bsdActivationManager = bsdActivationManager;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager manager;
		
		//判断手机版本
		if(android.os.Build.VERSION.SDK_INT<21) {
			manager = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifiNetworkInfo = manager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mobileNetworkInfo = manager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo networkInfo = manager
					.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
			if (mobileNetworkInfo != null && mobileNetworkInfo.isConnected()
					&& mobileNetworkInfo.isAvailable()) {
				// Reading the flag first skips the call once an earlier attempt has succeeded.
				if (!AdasConf.IS_ACTIVE && activationManager!=null) {
					activationManager.activate();
				}
				if (!AdasBsdConf.IS_ACTIVE && bsdActivationManager!=null){
					bsdActivationManager.activateWithStoredCode();
				}
			}
			if (wifiNetworkInfo != null && wifiNetworkInfo.isConnected()
					&& wifiNetworkInfo.isAvailable()) {
				if (!AdasConf.IS_ACTIVE && activationManager!=null) {
					activationManager.activate();
				}
				if (!AdasBsdConf.IS_ACTIVE && bsdActivationManager!=null){
					bsdActivationManager.activateWithStoredCode();
				}
			}
			if (networkInfo != null && networkInfo.isConnected()
					&& networkInfo.isAvailable()) {
				if (!AdasConf.IS_ACTIVE && activationManager!=null) {
					activationManager.activate();
				}
				if (!AdasBsdConf.IS_ACTIVE && bsdActivationManager!=null){
					bsdActivationManager.activateWithStoredCode();
				}
			}
		}else {
			//api>=21的版本使用这种
			manager = (ConnectivityManager) context.getSystemService(
					Context.CONNECTIVITY_SERVICE);
			// From API 21, this runs the same scan as ActivationManager.isNetworkAvailable. The
			// else-if chain picks only the first present slot, in the order mobile, Wi-Fi, other,
			// so each manager gets at most one call per broadcast.
			Network[] networks = manager.getAllNetworks();
			StringBuilder sb = new StringBuilder();
			NetworkInfo mobileNetworkInfo = null;
			NetworkInfo wifiNetworkInfo = null;
			NetworkInfo ethnetNetworkInfo = null;
			for (int i = 0; i < networks.length; i++) {
				NetworkInfo networkInfo = manager.getNetworkInfo(networks[i]);
				if (networkInfo != null) {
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
					if (!AdasConf.IS_ACTIVE && activationManager!=null) {
						activationManager.activate();
					}
					if (!AdasBsdConf.IS_ACTIVE && bsdActivationManager!=null){
						bsdActivationManager.activateWithStoredCode();
					}
				}
			} else if (wifiNetworkInfo != null) {
				if (wifiNetworkInfo.isConnected()
						&& wifiNetworkInfo.isAvailable()) {
					if (!AdasConf.IS_ACTIVE && activationManager!=null) {
						activationManager.activate();
					}
					if (!AdasBsdConf.IS_ACTIVE && bsdActivationManager!=null){
						bsdActivationManager.activateWithStoredCode();
					}
				}
			} else if (ethnetNetworkInfo != null) {
				if (ethnetNetworkInfo.isConnected()
						&& ethnetNetworkInfo.isAvailable()) {
					if (!AdasConf.IS_ACTIVE && activationManager!=null) {
						activationManager.activate();
					}
					if (!AdasBsdConf.IS_ACTIVE && bsdActivationManager!=null){
						bsdActivationManager.activateWithStoredCode();
					}
				}
			}
		}
	}
}
