/*
 * Reports a mobile data connection as the active network. It is read at start and again on each
 * connectivity broadcast.
 */
package com.dalvilia.mcm.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.dalvilia.common.util.NetworkUtil;

final class DataNetModule extends TMCMModule {

	private BroadcastReceiver receiver = null;

	protected DataNetModule(Context context, TMCMCore core, ModuleCallback callback, boolean enabled) {
		super(8, context, core, callback, enabled);
	}

	@Override
	protected final void startProtect() {
		super.startProtect();
		if (receiver == null) {
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					updateDataNetState();
				}
			};
			context.registerReceiver(receiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
		}
		updateDataNetState();
	}

	@Override
	protected final void stopProtect() {
		if (receiver != null) {
			context.unregisterReceiver(receiver);
		}
		receiver = null;
		super.stopProtect();
	}

	private void updateDataNetState() {
		updateActive(new NetworkUtil(context).getNetworkType() == ConnectivityManager.TYPE_MOBILE);
	}
}
