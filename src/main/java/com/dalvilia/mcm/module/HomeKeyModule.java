/*
 * Reports a press of the home key, seen as the system dialogs closing for the reason "homekey".
 * A press is an event: the module turns active, notices, and clears again.
 */
package com.dalvilia.mcm.module;

import android.content.Context;
import android.content.Intent;

final class HomeKeyModule extends ReceiverModule {

	protected HomeKeyModule(Context context, TMCMCore core, ModuleCallback callback, boolean enabled) {
		super(19, "android.intent.action.CLOSE_SYSTEM_DIALOGS", context, core, callback, enabled);
	}

	@Override
	final void onBroadcast(Intent intent) {
		if (intent != null && "homekey".equals(intent.getStringExtra("reason"))) {
			active = true;
			noticeProtect();
			active = false;
		}
	}
}
