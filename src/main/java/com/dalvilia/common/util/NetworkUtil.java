/*
 * Answers what kind of network is active and whether Wi-Fi or Bluetooth is on.
 */
package com.dalvilia.common.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

	private Context context;

	public NetworkUtil(Context context) {
		this.context = context;
	}

	private NetworkInfo getActiveNetwork() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}

	/**
	 * Returns the ConnectivityManager type of the active network, or -1 when there is none.
	 */
	public int getNetworkType() {
		NetworkInfo info = getActiveNetwork();
		return info == null ? -1 : info.getType();
	}

	public boolean isWiFiEnable() {
		NetworkInfo info = getActiveNetwork();
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected();
	}

	public boolean isBluetoothEnable() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		return adapter != null && adapter.isEnabled();
	}
}
