/*
 * Media-store observer of TMCMScreenshotDetector: on each change, while the detector is enabled,
 * it reads the newest image and hands a screenshot, by name or by folder, to the listener.
 */
package com.dalvilia.mcm.module;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

final class ScreenshotObserver extends ContentObserver {

	private TMCMScreenshotDetector detector;

	ScreenshotObserver(TMCMScreenshotDetector detector, Handler handler) {
		super(handler);
		this.detector = detector;
	}

	@Override
	public void onChange(boolean selfChange) {
		if (!detector.enabled) return;
		Cursor cursor = detector.resolver.query(Uri.parse(detector.contentUri), detector.projection, null, null, detector.sortOrder);
		if (cursor == null) return;
		try {
			if (cursor.moveToFirst()) {
				String name = cursor.getString(0);
				String path = cursor.getString(1);
				if (detector.listener.matchesName(name) || detector.listener.matchesPath(path)) {
					detector.listener.onMatchedFileWritten(path);
				}
			}
		} finally {
			cursor.close();
		}
	}
}
