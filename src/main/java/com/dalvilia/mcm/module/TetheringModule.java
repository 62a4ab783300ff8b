/*
 * Reports tethering: a tether state broadcast that lists at least one tethered interface. The
 * sticky broadcast that registration returns gives the state at start.
 */
package com.dalvilia.mcm.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;

final class TetheringModule extends TMCMModule {

	private BroadcastReceiver receiver = null;

	protected TetheringModule(Context context, TMCMCore core, ModuleCallback callback, boolean enabled) {
		super(9, context, core, callback, enabled);
	}

	@Override
	protected final void startProtect() {
		super.startProtect();
		if (receiver == null) {
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					ArrayList<String> tethered = intent.getStringArrayListExtra("tetherArray");
					updateActive(tethered != null && !tethered.isEmpty());
				}
			};
			Intent sticky = context.registerReceiver(receiver, new IntentFilter("android.net.conn.TETHER_STATE_CHANGED"));
			if (sticky != null) receiver.onReceive(context, sticky);
		}
	}

	@Override
	protected final void stopProtect() {
		if (receiver != null) {
			context.unregisterReceiver(receiver);
		}
		receiver = null;
		super.stopProtect();
	}
}
