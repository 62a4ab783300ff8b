/*
 * Reads the device model and Android version that the modules keep.
 */
package com.dalvilia.common.util;

import android.content.Context;
import android.os.Build;

public class DeviceUtil {

	private Context context;

	public DeviceUtil(Context context) {
		this.context = context;
	}

	public String getModelName() {
		return Build.MODEL;
	}

	public int getOSSdkInt() {
		return Build.VERSION.SDK_INT;
	}

	public String getOSVersion() {
		return Build.VERSION.RELEASE;
	}
}
