/*
 * Screenshot protection. It sets FLAG_SECURE on the attached activity's window, and while started
 * it watches the screenshot folders under the external storage root (RootFolderMonitor) and the
 * media store (TMCMScreenshotDetector). A matching screenshot is an event: the module turns active,
 * notices, and clears again.
 */
package com.dalvilia.mcm.module;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.view.WindowManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

final class ScreenshotListener extends TMCMModule {

	/**
	 * Packages of the capture UIs that TMCMCore.captureScreenCheck looks for.
	 */
	private static final String[] CAPTURE_PACKAGES = {"com.android.systemui", "com.lge.qmemoplus"};

	private Activity activity = null;
	private boolean backGround = false;
	private RootFolderMonitor monitor = null;
	private TMCMScreenshotDetector detector = null;
	private ArrayList<String> watchedDirs = new ArrayList<>();

	protected ScreenshotListener(Context context, TMCMCore core, ModuleCallback callback, boolean enabled) {
		super(14, context, core, callback, enabled);
	}

	final void attachActivity(Activity activity) {
		this.activity = activity;
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
	}

	final void detachActivity(Activity activity) {
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
	}

	final boolean containsPackage(String packageName) {
		for (String p : CAPTURE_PACKAGES) {
			if (p.equals(packageName)) return true;
		}
		return false;
	}

	final void setBackGround(boolean backGround) {
		this.backGround = backGround;
	}

	@Override
	protected final void startProtect() {
		super.startProtect();
		String root = Environment.getExternalStorageDirectory().getAbsolutePath();
		watchedDirs.clear();
		watchedDirs.add(root + "/Pictures/Screenshots");
		watchedDirs.add(root + "/DCIM/Screenshots");
		long now = Long.parseLong(new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()));
		if (monitor == null) {
			monitor = new RootFolderMonitor(this, root, watchedDirs, now);
			for (String dir : watchedDirs) {
				if (new File(dir).exists()) monitor.addWatchedDir(dir);
			}
		}
		if (detector == null) {
			detector = new TMCMScreenshotDetector(context, this, now, true);
			detector.registerContentObserver();
		}
	}

	@Override
	protected final void stopProtect() {
		if (monitor != null) monitor.stopMonitoring();
		monitor = null;
		if (detector != null) detector.unregisterContentObserver();
		detector = null;
		super.stopProtect();
	}

	final boolean matchesName(String name) {
		return name != null && name.toLowerCase(Locale.US).contains("screenshot");
	}

	/**
	 * True for a path inside one of the watched screenshot folders, ignoring case as
	 * RootFolderMonitor.addWatchedDir does.
	 */
	final boolean matchesPath(String path) {
		if (path == null) return false;
		String lowerPath = path.toLowerCase(Locale.US);
		Iterator<String> dirIter = watchedDirs.iterator();
		while (dirIter.hasNext()) {
			if (lowerPath.startsWith(dirIter.next().toLowerCase(Locale.US) + File.separator)) return true;
		}
		return false;
	}

	final void onMatchedFileCreated() {
		updateActive(true);
		active = false;
	}

	final void onMatchedFileWritten(String path) {
		new File(path).delete();
		onMatchedFileCreated();
	}
}
