/*
 * Reports an emulator from the build's fingerprint, hardware and model. It checks on start and on
 * resume; nothing is registered.
 */
package com.dalvilia.mcm.module;

import android.content.Context;
import android.os.Build;

final class EmulatorModule extends TMCMModule {

	protected EmulatorModule(Context context, TMCMCore core, ModuleCallback callback, boolean enabled) {
		super(2, context, core, callback, enabled);
	}

	@Override
	protected final void startProtect() {
		super.startProtect();
		updateActive(isEmulator());
	}

	@Override
	protected final void resumeProtect() {
		super.resumeProtect();
		updateActive(isEmulator());
	}

	private boolean isEmulator() {
		return Build.FINGERPRINT.startsWith("generic")
				|| "goldfish".equals(Build.HARDWARE) || "ranchu".equals(Build.HARDWARE)
				|| Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for");
	}
}
