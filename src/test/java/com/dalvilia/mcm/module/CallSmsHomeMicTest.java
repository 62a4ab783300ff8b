/*
 * Runs the call, SMS, home-key and microphone-check modules through TMCMCore under Robolectric and
 * checks three kinds of output: calls ended through the shadowed TelecomManager, lines written to
 * tmas_event.log, and codes broadcast to the Codes receiver. Each test goes through start, which
 * sets the log policy, a TMASCore, the test license and one module before core.start. tearDown
 * calls finalProtect and restores the shadow's buffer size, because static shadow fields outlive a
 * test. send idles the main looper, so a broadcast is handled before the next assertion.
 * Microphone polling runs on another thread, so those tests wait with awaitLog or Codes.await.
 */
package com.dalvilia.mcm.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.dalvilia.common.util.TestLicense;
import com.dalvilia.tmas.TMASCore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CallSmsHomeMicTest.EndingTelecom.class, CallSmsHomeMicTest.BusyMic.class})
public class CallSmsHomeMicTest {

	/** Counts the calls ended (Robolectric's own endCall records nothing). */
	@Implements(TelecomManager.class)
	public static class EndingTelecom extends ShadowTelecomManager {
		/**
		 * Static because Robolectric creates the shadow instance itself, so tests can only reach
		 * the count through the class. start resets it to 0, since the value would otherwise carry
		 * over from an earlier test.
		 */
		static int ended;

		@Implementation
		@Override
		public boolean endCall() {
			// Each endCall the call module makes adds one, so a test can assert exactly one ended
			// call per ring.
			ended++;
			return true;
		}
	}

	/** A microphone another app holds: recording never starts. */
	@Implements(AudioRecord.class)
	public static class BusyMic {
		/** An error value here leaves no rate or buffer size to build a recorder with. */
		static volatile int minBufferSize = 4096;

		@Implementation
		protected static int native_get_min_buff_size(int rate, int channels, int format) {
			// Returns the shared static field, so a test can switch the recorder's buffer size
			// between a usable value and an error value while the polling thread runs.
			return minBufferSize;
		}

		@Implementation
		protected int native_start(int event, int session) {
			// A nonzero result here means recording never starts. The tests expect this state to
			// yield code 117 and the log line A019.
			return -38;
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private final TMCMCore core = new TMCMCore();
	private final Codes codes = new Codes(app);
	// The event log the modules write to; log() treats a missing file as holding no lines.
	private final File log = new File(app.getFilesDir(), "tmas_event.log");

	/** Starts one module as an app does, with only the microphone's log policy (LP318) on. */
	private void start(Context context, String name) {
		EndingTelecom.ended = 0;
		core.initProtect(context);
		HashMap<String, Boolean> policy = new HashMap<>();
		policy.put("LPUSE", false);
		// Covers the 21 keys LP300 through LP320; only the key for i == 318 gets true, every other
		// key gets false, and LPUSE is false as well.
		for (int i = 300; i <= 320; i++) policy.put("LP" + i, i == 318);
		core.setLogPolicyValue(policy);
		// A TMASCore and the input flag are set just as in the USB test of DeviceModulesTest, the
		// other test in this suite that reads tmas_event.log.
		core.setTMASCore(new TMASCore(app));
		core.setIsTMASInputFlag(true);
		// Without this listing, start refuses the package; TMCMCoreTest expects -108 in that case.
		TestLicense.list(core, app.getPackageName());
		core.setProtect(name, true);
		core.start(context);
	}

	private List<String> log() throws Exception {
		// A missing file yields an empty list, so a test can assert that nothing was logged before
		// the file is ever created.
		return log.exists() ? Files.readAllLines(log.toPath()) : Arrays.asList();
	}

	/** Waits up to five seconds for the event log to hold n lines. */
	private List<String> awaitLog(int n) throws Exception {
		// Up to 50 tries of 100 ms each, stopping early once the log holds n lines. If fewer lines
		// arrive, it returns them anyway, so the following assertEquals fails and shows the actual
		// content.
		for (int i = 0; i < 50 && log().size() < n; i++) Thread.sleep(100);
		return log();
	}

	private void send(String action, String key, String value) {
		app.sendBroadcast(new Intent(action).putExtra(key, value));
		// Idles the main looper, so the module receivers and Codes handle the broadcast before
		// send returns; the returned list is not needed here.
		codes.received();
	}

	private void ring() {
		send("android.intent.action.PHONE_STATE", TelephonyManager.EXTRA_STATE, "RINGING");
	}

	@After
	public void tearDown() {
		// finalProtect releases what start set up. minBufferSize is reset because a test that
		// fails midway could otherwise leave the error value in place for later tests.
		core.finalProtect();
		BusyMic.minBufferSize = 4096;
	}

	@Test
	public void ringingCallIsEndedLoggedAndReported() throws Exception {
		start(app, "CALL");
		ring();
		assertEquals(1, EndingTelecom.ended);
		// One ring yields exactly one ended call, one log line A022 and one code 118.
		assertEquals(Arrays.asList("A022"), log());
		assertEquals(Arrays.asList(118), codes.received());
	}

	@Test
	public void pauseStopsCallModuleAndResumeStartsIt() throws Exception {
		start(app, "CALL");
		core.pause();
		ring();
		// While paused, a ring ends no call and writes nothing to the log.
		assertEquals(0, EndingTelecom.ended);
		assertEquals(Arrays.asList(), log());
		core.resume(app);
		ring();
		assertEquals(1, EndingTelecom.ended);
		// Only one 118 in the list shows that the ring during the pause produced no code.
		assertEquals(Arrays.asList(118), codes.received());
	}

	@Test
	public void smsIsLoggedAndReportedByStatus() throws Exception {
		start(app, "SMS");
		send("android.provider.Telephony.SMS_RECEIVED", "format", "3gpp");
		// The log line A021 is present at once, while code 120 is asserted only after the
		// checkProtect call.
		assertEquals(Arrays.asList("A021"), log());
		core.checkProtect();
		assertEquals(Arrays.asList(120), codes.received());
	}

	@Test
	public void homeKeyIsReportedAlsoWhilePausedButOtherReasonsAreNot() {
		start(app, "HOME_KEY");
		send("android.intent.action.CLOSE_SYSTEM_DIALOGS", "reason", "recentapps");
		// A close-dialogs broadcast with reason recentapps gives no code; only reason homekey
		// gives 119.
		assertEquals(Arrays.asList(), codes.received());
		send("android.intent.action.CLOSE_SYSTEM_DIALOGS", "reason", "homekey");
		assertEquals(Arrays.asList(119), codes.received());
		// received returns this same list, so clearing it leaves only the codes that arrive after
		// the pause.
		codes.codes.clear();
		core.pause();
		send("android.intent.action.CLOSE_SYSTEM_DIALOGS", "reason", "homekey");
		// Unlike the call module, which pause stops, the home-key report still arrives while
		// paused.
		assertEquals(Arrays.asList(119), codes.received());
	}

	@Test
	public void busyMicIsReportedLoggedAndMutesMusicUntilPause() throws Exception {
		// The test needs an Activity context; music volume is set to 5 so that both the muting and
		// the restoring can be seen.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		core.setAudioVolumZeroFlag(true);
		start(activity, "AUDIO_RECORD_CHECK");
		// Waits because the microphone check runs on its own thread rather than on the main
		// looper.
		assertTrue(codes.await(117));
		// the microphone stays busy into a second poll, which reports and logs again
		assertEquals(Arrays.asList("A019", "A019"), awaitLog(2));
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		core.pause();
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void recorderThatCannotBeBuiltLeavesPollingRunning() throws Exception {
		// With an error buffer size, no recorder can be built during the next 500 ms of polls.
		// Restoring 4096 lets a later poll build one and report 117, showing that the failed
		// builds did not end polling.
		BusyMic.minBufferSize = AudioRecord.ERROR_BAD_VALUE;
		start(app, "AUDIO_RECORD_CHECK");
		Thread.sleep(500);
		BusyMic.minBufferSize = 4096;
		assertTrue(codes.await(117));
	}

	@Test
	public void stopEndsMicPolling() throws Exception {
		start(app, "AUDIO_RECORD_CHECK");
		assertEquals(Arrays.asList("A019"), awaitLog(1));
		core.stop();
		// After the stop, the log still holds only its single line after 2.5 seconds.
		Thread.sleep(2500);
		assertEquals(Arrays.asList("A019"), log());
	}
}
