/*
 * Reports a rooted device: an su binary in one of the usual folders, or a build signed with test
 * keys. It checks on start and on resume; nothing is registered.
 */
package com.dalvilia.mcm.module;

import android.content.Context;
import android.os.Build;

import java.io.File;

final class RootingModule extends TMCMModule {

	private static final String[] SU_FOLDERS = {"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/", "/data/local/xbin/"};

	protected RootingModule(Context context, TMCMCore core, ModuleCallback callback, boolean enabled) {
		super(1, context, core, callback, enabled);
	}

	@Override
	protected final void startProtect() {
		super.startProtect();
		updateActive(isRooted());
	}

	@Override
	protected final void resumeProtect() {
		super.resumeProtect();
		updateActive(isRooted());
	}

	private boolean isRooted() {
		for (String folder : SU_FOLDERS) {
			if (new File(folder + "su").exists()) return true;
		}
		return Build.TAGS != null && Build.TAGS.contains("test-keys");
	}
}
