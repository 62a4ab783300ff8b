/*
 * Device helpers for the core: the remote-control start time that the remote-support helper leaves
 * in a system property, and a stable per-device key.
 */
package com.dalvilia.common.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class DalviliaUtil {

	/**
	 * Returns the remote-control start time in ms as the helper wrote it, or "not exist" when the
	 * property is unset or cannot be read.
	 */
	public static String samsungFireRemoteReadToProperty(Context context) {
		String value = "";
		try {
			Class<?> properties = Class.forName("android.os.SystemProperties");
			Method get = properties.getMethod("get", String.class);
			value = (String) get.invoke(null, "persist.sys.remote.start");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return TextUtils.isEmpty(value) ? "not exist" : value;
	}

	/**
	 * Builds a name-based UUID from the Android ID and the type, so the same device and type
	 * always give the same key.
	 */
	public static String getUniqueKey(int type, Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		String name = androidId + ":" + type;
		return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).toString();
	}
}
