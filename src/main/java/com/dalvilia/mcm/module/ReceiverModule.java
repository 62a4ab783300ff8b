/*
 * Base of the modules that follow one broadcast action. startProtect registers the receiver once
 * and hands onBroadcast the sticky broadcast that registration returns, or null when there is
 * none; stopProtect unregisters it.
 */
package com.dalvilia.mcm.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

abstract class ReceiverModule extends TMCMModule {

	private final String action;
	private BroadcastReceiver receiver = null;

	protected ReceiverModule(int type, String action, Context context, TMCMCore core, ModuleCallback callback, boolean enabled) {
		super(type, context, core, callback, enabled);
		this.action = action;
	}

	/**
	 * Called with each broadcast of the action, and at start with the sticky one or null.
	 */
	abstract void onBroadcast(Intent intent);

	@Override
	protected final void startProtect() {
		super.startProtect();
		Intent sticky = null;
		if (receiver == null) {
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					onBroadcast(intent);
				}
			};
			sticky = context.registerReceiver(receiver, new IntentFilter(action));
		}
		onBroadcast(sticky);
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
