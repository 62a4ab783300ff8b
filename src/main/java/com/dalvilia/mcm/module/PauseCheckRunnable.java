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
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || core.modules[14] == null) return;
		core.captureScreenCheck();
		core.mIsFirstScreenCheck = false;
		try {
			Thread.sleep(300L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (core.captureScreenCheck()) {
			((ScreenshotListener) core.modules[14]).onMatchedFileCreated();
		}
	}
}
