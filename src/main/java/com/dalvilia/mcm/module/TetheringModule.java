/*
 * Reports tethering: a tether state broadcast that lists at least one tethered interface. The
 * sticky broadcast that registration returns gives the state at start.
 */
package com.dalvilia.mcm.module;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

final class TetheringModule extends ReceiverModule {

	protected TetheringModule(Context context, TMCMCore core, ModuleCallback callback, boolean enabled) {
		super(9, "android.net.conn.TETHER_STATE_CHANGED", context, core, callback, enabled);
	}

	@Override
	final void onBroadcast(Intent intent) {
		if (intent == null) return;
		ArrayList<String> tethered = intent.getStringArrayListExtra("tetherArray");
		updateActive(tethered != null && !tethered.isEmpty());
	}
}
