/*
 * Reports a remote-control session while the core's remote-control flag, kept by its
 * SamsungBroadcastReceiver, is set. It reads the flag on start and on resume.
 */
package com.dalvilia.mcm.module;

import android.content.Context;

final class RemoteCheckModule extends TMCMModule {

	protected RemoteCheckModule(Context context, TMCMCore core, ModuleCallback callback, boolean enabled) {
		super(13, context, core, callback, enabled);
	}

	@Override
	protected final void startProtect() {
		super.startProtect();
		updateActive(core.mIsRemoteControl);
	}

	@Override
	protected final void resumeProtect() {
		super.resumeProtect();
		updateActive(core.mIsRemoteControl);
	}
}
