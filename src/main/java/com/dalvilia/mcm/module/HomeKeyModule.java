/*
 * Reports a press of the home key, seen as the system dialogs closing for the reason "homekey".
 * A press is an event: the module turns active, notices, and clears again.
 */
package com.dalvilia.mcm.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

final class HomeKeyModule extends TMCMModule {

	private BroadcastReceiver receiver = null;

	protected HomeKeyModule(Context context, TMCMCore core, ModuleCallback callback, boolean enabled) {
		super(19, context, core, callback, enabled);
	}

	@Override
	protected final void startProtect() {
		super.startProtect();
		if (receiver == null) {
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if ("homekey".equals(intent.getStringExtra("reason"))) {
						updateActive(true);
						active = false;
					}
				}
			};
			context.registerReceiver(receiver, new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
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
