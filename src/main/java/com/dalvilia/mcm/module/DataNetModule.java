/*
 * Reports a mobile data connection as the active network. It is read at start and again on each
 * connectivity broadcast.
 */
package com.dalvilia.mcm.module;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.dalvilia.common.util.NetworkUtil;

final class DataNetModule extends ReceiverModule {

	protected DataNetModule(Context context, TMCMCore core, ModuleCallback callback, boolean enabled) {
		super(8, "android.net.conn.CONNECTIVITY_CHANGE", context, core, callback, enabled);
	}

	@Override
	final void onBroadcast(Intent intent) {
		updateActive(new NetworkUtil(context).getNetworkType() == ConnectivityManager.TYPE_MOBILE);
	}
}
