/*
 * Tests the CAPTURE_KEY screenshot module in three areas. First, FLAG_SECURE on the started
 * window. Second, detection of screenshot files, both written under external storage and inserted
 * through the media store, which the tests expect to produce code 114 and remove the file. Third,
 * what pause does in a host activity or service, and in the background with the capture UI on top.
 * Host contexts override getPackageName. Detection of media store images runs once notifyChange is
 * called, and files written directly are picked up from the file system, so those tests sleep or
 * wait. tearDown calls finalProtect.
 */
package com.dalvilia.mcm.module;

import static android.provider.MediaStore.Images.Media.DATA;
import static android.provider.MediaStore.Images.Media.DATE_ADDED;
import static android.provider.MediaStore.Images.Media.DISPLAY_NAME;
import static android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
import static android.provider.MediaStore.Images.Media.RELATIVE_PATH;
import static android.view.WindowManager.LayoutParams.FLAG_SECURE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.app.usage.UsageStatsManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;

import com.dalvilia.common.util.TestLicense;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
public class ScreenshotTest {

	/** An activity of a host package that TMCMCore lists. */
	public static class HostActivity extends Activity {
		@Override
		public String getPackageName() {
			return "com.dalvilia.mcm.sample";
		}
	}

	/** A service of a host package that TMCMCore lists. */
	public static class HostService extends Service {
		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}

		@Override
		public String getPackageName() {
			return "com.dalvilia.mcm.sample";
		}
	}

	private final TMCMCore core = new TMCMCore();
	private final Codes codes = new Codes(RuntimeEnvironment.getApplication());
	/**
	 * Files are saved under this root; the watched folder is Pictures/Screenshots below it.
	 */
	private final File root = Environment.getExternalStorageDirectory();

	@After
	public void tearDown() {
		core.finalProtect();
	}

	private static Activity activity(Class<? extends Activity> type) {
		// setup runs the activity to resumed, so it has a window whose flags can be read.
		return Robolectric.buildActivity(type).setup().get();
	}

	private Activity start(Activity activity, String module, boolean backGround) {
		core.initProtect(activity);
		TestLicense.list(core, activity.getPackageName());
		// Set before start, since pause behaves differently depending on this flag.
		core.setBackGround(backGround);
		core.setProtect(module, true);
		assertEquals(3, core.start(activity));
		return activity;
	}

	private static boolean secure(Activity activity) {
		// Reads FLAG_SECURE from the window's current layout attributes.
		return (activity.getWindow().getAttributes().flags & FLAG_SECURE) != 0;
	}

	private static Path write(File file) throws IOException {
		return Files.write(file.toPath(), new byte[] {1});
	}

	/** Moves a written file in whole, so it has its content when the create event is handled. */
	private File save(File file) throws IOException {
		// Written under a temporary name first and then moved, as the comment above says, so that
		// a partly written file is never seen.
		Files.move(write(new File(root, "Pictures/new.tmp")), file.toPath());
		return file;
	}

	/** Saves an image through the media store and reports the change, as the platform does. */
	private File addImage(String name, String folder, long added) throws IOException {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues values = new ContentValues();
		values.put(DISPLAY_NAME, name);
		values.put(RELATIVE_PATH, folder);
		// The name and folder decide which rule matches: a Screenshot_ name, or a Screenshots
		// folder.
		Uri uri = resolver.insert(EXTERNAL_CONTENT_URI, values);
		values.clear();
		// Tests pass 1 to 5 in call order, so each new image is the newest in the store.
		values.put(DATE_ADDED, added);
		resolver.update(uri, values, null, null);
		File file;
		try (Cursor cursor = resolver.query(uri, new String[] {DATA}, null, null, null)) {
			cursor.moveToFirst();
			// The media store gives the file path in the DATA column; the file is then created
			// there so the test can check whether it gets deleted.
			file = new File(cursor.getString(0));
		}
		file.getParentFile().mkdirs();
		write(file);
		// Reports the change, which starts the module's check of the newest image.
		resolver.notifyChange(uri, null);
		return file;
	}

	@Test
	public void windowIsSecureWhileStartedAndReleasedOnPauseForListedHost() throws Exception {
		Activity activity = start(activity(HostActivity.class), "CAPTURE_KEY", false);
		// In the host activity, start sets the flag, pause clears it and resume sets it again.
		assertTrue(secure(activity));
		core.pause();
		assertFalse(secure(activity));
		core.resume(activity);
		assertTrue(secure(activity));
	}

	@Test
	public void startWithoutScreenshotModuleClearsSecureFlag() {
		Activity activity = activity(Activity.class);
		activity.getWindow().addFlags(FLAG_SECURE);
		start(activity, "BLUETOOTH", false);
		// A start without CAPTURE_KEY clears a FLAG_SECURE that was already set.
		assertFalse(secure(activity));
	}

	@Test
	public void startWithApplicationContextAfterActivityInitLeavesTheWindowAlone() {
		for (String module : new String[] {"BLUETOOTH", "CAPTURE_KEY"}) {
			Activity activity = activity(Activity.class);
			activity.getWindow().addFlags(FLAG_SECURE);
			core.initProtect(activity);
			TestLicense.list(core, activity.getPackageName());
			core.setProtect(module, true);
			// With initProtect given the activity but start given the application context, the
			// flag stays set for both modules.
			assertEquals(3, core.start(activity.getApplicationContext()));
			assertTrue(secure(activity));
			// Called inside the loop because tearDown runs only once, after both passes.
			core.finalProtect();
		}
	}

	@Test
	public void pauseInListedHostServiceWithoutCaptureUiPausesModules() throws Exception {
		Service service = Robolectric.buildService(HostService.class).create().get();
		core.initProtect(service);
		TestLicense.list(core, service.getPackageName());
		core.setProtect("CAPTURE_KEY", true);
		assertEquals(3, core.start(service));
		core.pause();
		addImage("Screenshot_5.png", "Pictures/", 5);
		// In a host service with no capture UI on top, pause stops the modules, so the screenshot
		// gives no 114.
		assertFalse(codes.received().contains(114));
	}

	@Test
	public void screenshotInWatchedFolderIsDeletedAndBroadcastUntilStop() throws Exception {
		File folder = new File(root, "Pictures/Screenshots");
		assertTrue(folder.mkdirs());
		start(activity(Activity.class), "CAPTURE_KEY", false);
		// Files from the start second are ignored, so the test waits past that second before
		// saving.
		Thread.sleep(1100); // files of the start second are ignored
		File other = save(new File(root, "notes.png"));
		File shot = save(new File(folder, "Screenshot_1.png"));
		assertTrue(codes.await(114));
		// The screenshot in the watched folder is reported and deleted.
		assertFalse(shot.exists());

		core.stop();
		File late = save(new File(folder, "Screenshot_2.png"));
		Thread.sleep(2000);
		// After the stop, a new screenshot stays in place for two seconds.
		assertTrue(late.exists());
		// notes.png lies outside the watched folder and is never deleted.
		assertTrue(other.exists());
	}

	@Test
	public void newestMediaImageIsBroadcastAndDeletedWhenScreenshotByNameOrFolder() throws Exception {
		start(activity(Activity.class), "CAPTURE_KEY", false);
		File photo = addImage("IMG_1.jpg", "DCIM/Camera/", 1);
		assertFalse(codes.received().contains(114));
		// A camera image in DCIM/Camera is neither reported nor deleted.
		assertTrue(photo.exists());

		File named = addImage("Screenshot_2.png", "Pictures/", 2);
		assertTrue(codes.received().contains(114));
		assertFalse(named.exists());

		// received returns the stored list itself, so this clears it before the next case.
		codes.received().clear();
		File inFolder = addImage("IMG_3.png", "DCIM/Screenshots/", 3);
		assertTrue(codes.received().contains(114));
		// An IMG_ name is matched only because its folder is DCIM/Screenshots.
		assertFalse(inFolder.exists());
	}

	@Test
	public void pauseInBackgroundUnderCaptureUiKeepsDetecting() throws Exception {
		start(activity(Activity.class), "CAPTURE_KEY", true);
		long now = System.currentTimeMillis();
		shadowOf((UsageStatsManager) RuntimeEnvironment.getApplication().getSystemService(Context.USAGE_STATS_SERVICE))
				.addUsageStats(UsageStatsManager.INTERVAL_DAILY, UsageStatsBuilder.newBuilder()
						.setPackageName("com.android.systemui").setFirstTimeStamp(now - 60000)
						.setLastTimeStamp(now + 60000).setLastTimeUsed(now).build());
		core.pause();
		Thread.sleep(500); // lets the pause check thread finish
		codes.received().clear();
		addImage("Screenshot_4.png", "Pictures/", 4);
		// In the background with the capture UI on top, pause leaves detection running, so 114
		// still arrives.
		assertTrue(codes.received().contains(114));
	}
}
