package com.cybenor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The host's part of a phone under Robolectric: its device id and its network.
 */
public final class Host {
    public static final String DEVICE_ID = "861234567890123";

    private Host() {
    }

    /** The video a run is given as -Dvideo=PATH, or null, said plainly, when it cannot be read. */
    public static String video() {
        String path = System.getProperty("video", "");
        if (path.isEmpty() || !new java.io.File(path).canRead()) {
            System.out.println("Cannot read the video '" + path + "': give a readable video file as -Dvideo=PATH");
            return null;
        }
        return path;
    }

    /** Gives the device id and a connected Wi-Fi network. */
    public static void online(Context context) {
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).clearAllNetworks();
        shadowOf(connectivity).addNetwork(ShadowNetwork.newInstance(1), ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }
}
