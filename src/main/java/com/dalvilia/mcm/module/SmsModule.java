/*
 * Registers SmsReceiver for incoming SMS while protection is started; the receiver marks this
 * module active and logs the event.
 */
package com.dalvilia.mcm.module;

import android.content.Context;
import android.content.IntentFilter;

final class SmsModule extends TMCMModule {

	private SmsReceiver receiver = null;

	protected SmsModule(Context context, TMCMCore core, ModuleCallback callback, boolean enabled) {
		super(20, context, core, callback, enabled);
	}

	@Override
	protected final void startProtect() {
		super.startProtect();
		if (receiver == null) {
			receiver = new SmsReceiver(this);
			context.registerReceiver(receiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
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
