/*
 * Reports an HDMI display plugged in, from the HDMI_PLUGGED broadcast's state extra. The sticky
 * broadcast that registration returns gives the state at start.
 */
package com.dalvilia.mcm.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

final class HdmiModule extends TMCMModule {

	private BroadcastReceiver receiver = null;

	protected HdmiModule(Context context, TMCMCore core, ModuleCallback callback, boolean enabled) {
		super(3, context, core, callback, enabled);
	}

	@Override
	protected final void startProtect() {
		super.startProtect();
		if (receiver == null) {
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					updateActive(intent.getBooleanExtra("state", false));
				}
			};
			Intent sticky = context.registerReceiver(receiver, new IntentFilter("android.intent.action.HDMI_PLUGGED"));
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
