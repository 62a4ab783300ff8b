/*
 * Tests the checks that look at other processes and at the foreground app. Their inputs are the
 * running process list and task list from the ActivityManager shadow, daily usage stats for the
 * top package, remote-control broadcasts and a system property. Several tests call initProtect
 * without start in order to call setBackGround, getTopActivityClassName or captureScreenCheck
 * directly and read the core's fields. Recording and capture checks report from other threads, so
 * those tests use Codes.await or sleep. tearDown stops the core before finalProtect.
 */
package com.dalvilia.mcm.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.dalvilia.common.util.TestLicense;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProcessChecksTest {

	private Application app;
	private TMCMCore core;
	private Codes codes;
	private ShadowActivityManager am;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		core = new TMCMCore();
		codes = new Codes(app);
		// The shadow is kept so that tests can replace the process and task lists.
		am = Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
	}

	@After
	public void tearDown() {
		core.stop();
		core.finalProtect();
	}

	private void start(Context ctx, String... names) {
		core.initProtect(ctx);
		TestLicense.list(core, ctx.getPackageName());
		for (String name : names) core.setProtect(name, true);
		core.start(ctx);
	}

	private void run(String... processes) {
		RunningAppProcessInfo[] infos = new RunningAppProcessInfo[processes.length];
		// PIDs run from 1000 upward and no package list is given; only the process name is set.
		for (int i = 0; i < processes.length; i++) infos[i] = new RunningAppProcessInfo(processes[i], 1000 + i, null);
		am.setProcesses(Arrays.asList(infos));
	}

	private void top(String packageName) {
		// A daily entry with a time range from 0 to Long.MAX_VALUE, so a stats query over any
		// window finds the package last used now.
		Shadows.shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(
				UsageStatsManager.INTERVAL_DAILY, UsageStatsBuilder.newBuilder().setPackageName(packageName)
						.setFirstTimeStamp(0).setLastTimeStamp(Long.MAX_VALUE)
						.setLastTimeUsed(System.currentTimeMillis()).build());
	}

	private void remote(String what) {
		// Builds the START or END remote-control action, then idles the main looper so receivers
		// handle it at once.
		app.sendBroadcast(new Intent("com.ahranta.android.arc.ACTION_MOBILE_HELPER_" + what + "_REMOTE_CONTROL"));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void recorderProcessIsReportedWithItsPackageThenCleared() throws Exception {
		start(app, "RECORD_CHECK");
		// The recorder runs as a process named with a suffix after a colon; the next assertion
		// expects the package part before the colon.
		run("com.android.phone", "com.kimcy929.screenrecorder:service");
		assertTrue(codes.await(115));
		// codes and packageNames are appended together, so the same index pairs a code with its
		// package.
		assertEquals("com.kimcy929.screenrecorder", codes.packageNames.get(codes.codes.indexOf(115)));
		run("com.android.phone");
		// Once only the phone process remains, 150 follows.
		assertTrue(codes.await(150));
	}

	@Test
	public void remoteAgentIsReportedOnStartAndClearedOnResume() {
		run("com.rsupport.rs.activity.sf");
		start(app, "PROCESS_CHECK");
		// An agent process already running at start yields 112 at once.
		assertEquals(Arrays.asList(112), codes.received());
		run();
		core.pause();
		core.resume(app);
		// After the process list is emptied, pause and resume yield 150.
		assertEquals(Arrays.asList(112, 150), codes.received());
	}

	@Test
	public void remoteControlIsReportedOnResumeAndCheckProtectPausesForIt() {
		start(app, "REMOTE_CHECK");
		core.checkProtect();
		// Without the property, checkProtect reports 150.
		assertEquals("no property: the status", Arrays.asList(150), codes.received());
		remote("START");
		ShadowSystemProperties.override("persist.sys.remote.start", "1000");
		core.checkProtect();
		core.resume(app);
		// With START received and a start time of 1000, checkProtect plus resume add only 113.
		assertEquals("old session: paused, no status", Arrays.asList(150, 113), codes.received());
		ShadowSystemProperties.override("persist.sys.remote.start", String.valueOf(System.currentTimeMillis()));
		core.checkProtect();
		remote("END");
		core.resume(app);
		// With the start time set to now, checkProtect reports 113; after END, resume adds 150.
		assertEquals("recent session: the status, then paused", Arrays.asList(150, 113, 113, 150), codes.received());
	}

	@Test
	public void setBackGroundSearchesOnlyForHostPackages() {
		run("com.rsupport.rs.activity.sf");
		core.initProtect(app);
		core.setBackGround(false);
		assertFalse("another package keeps the argument", core.mIsBackGround);
		// With the application's own package, false stays false and isThreadWaiting stays true.
		assertTrue(core.isThreadWaiting);
		// Any package can be supplied by overriding getPackageName in a ContextWrapper; this one
		// is used as the host package.
		core.initProtect(new ContextWrapper(app) {
			@Override
			public String getPackageName() {
				return "com.dalvilia.mcm.sample";
			}
		});
		core.setBackGround(true);
		assertTrue(core.mIsBackGround);
		assertFalse("the host package ran the ps search to its end", core.isThreadWaiting);
		core.setBackGround(false);
		assertFalse("no agent running: the host keeps the argument", core.mIsBackGround);
	}

	@Test
	public void topActivityClassNameIsTheTopTasksClass() {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName("com.example.top", "com.example.top.MainActivity");
		am.setTasks(Collections.singletonList(task));
		core.initProtect(app);
		// The class of the single task's top activity is returned.
		assertEquals("com.example.top.MainActivity", core.getTopActivityClassName());
	}

	@Test
	public void captureScreenCheckCountsOnlyTheChangeFromThisApp() {
		core.initProtect(app);
		top("com.android.systemui");
		// The first call records the current app and returns false, even with systemui on top.
		assertFalse("the first check records this app", core.captureScreenCheck());
		// Clears the first-check flag so the next call compares against the recorded app.
		core.mIsFirstScreenCheck = false;
		assertTrue(core.captureScreenCheck());
		// A second call with systemui still on top returns false, because nothing changed.
		assertFalse("the capture UI was already on top", core.captureScreenCheck());
	}

	@Test
	public void pauseKeptRunningReportsCaptureUiOverThisApp() throws Exception {
		top("com.android.systemui");
		start(app, "CAPTURE_KEY");
		// Only with the background flag true does pause keep the capture check running, so that
		// 114 is reported.
		core.setBackGround(true);
		core.pause();
		assertTrue(codes.await(114));
	}

	@Test
	public void pauseThatPausedModulesReportsNothing() throws Exception {
		top("com.android.systemui");
		start(app, "CAPTURE_KEY");
		core.pause();
		Thread.sleep(1000);
		// Without setBackGround(true), nothing arrives within one second after pause.
		assertEquals(Collections.emptyList(), codes.received());
	}

	@Test
	public void finalProtectRightAfterPauseLeavesNoExceptionInThePauseCheck() throws Exception {
		List<Throwable> escaped = new ArrayList<>();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// Collects exceptions from any thread, including the pause check thread; the previous
		// handler is restored in finally.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> escaped.add(e));
		try {
			start(app, "CAPTURE_KEY");
			core.pause();
			core.finalProtect();
			// Gives the pause check thread time to run after finalProtect.
			Thread.sleep(800);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
		assertEquals(Collections.emptyList(), escaped);
	}
}
