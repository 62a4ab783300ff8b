/*
 * Started by TMCMCore.pause: with a screenshot module on API 21 and later, it records this app as
 * the current top package, waits 300 ms and checks again; a capture UI that came over this app is
 * reported as a screenshot detection.
 */
package com.dalvilia.mcm.module;

import android.os.Build;

final class PauseCheckRunnable implements Runnable {

	private TMCMCore core;

	PauseCheckRunnable(TMCMCore core) {
		this.core = core;
	}

	@Override
	public void run() {
		// finalProtect may drop the context and modules meanwhile: caught and printed, as
		// ExeptionAppCheckThread does, so no exception ends the app.
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || core.modules[14] == null) return;
			core.captureScreenCheck();
			core.mIsFirstScreenCheck = false;
			Thread.sleep(300L);
			if (core.captureScreenCheck()) {
				((ScreenshotListener) core.modules[14]).onMatchedFileCreated();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
