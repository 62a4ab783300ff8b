/*
 * Reports an HDMI display plugged in, from the HDMI_PLUGGED broadcast's state extra. The sticky
 * broadcast that registration returns gives the state at start.
 */
package com.dalvilia.mcm.module;

import android.content.Context;
import android.content.Intent;

final class HdmiModule extends ReceiverModule {

	protected HdmiModule(Context context, TMCMCore core, ModuleCallback callback, boolean enabled) {
		super(3, "android.intent.action.HDMI_PLUGGED", context, core, callback, enabled);
	}

	@Override
	final void onBroadcast(Intent intent) {
		if (intent != null) updateActive(intent.getBooleanExtra("state", false));
	}
}
