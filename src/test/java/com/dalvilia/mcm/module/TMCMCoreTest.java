/*
 * Tests TMCMCore's return values and the codes it sends. initProtect gives -100 or 1. setProtect
 * gives 1 or 2 and fills the modules array by slot. start refuses a package without a license
 * listing. pause, resume and stop change what gets reported. handleCatch reports the lowest active
 * slot. setProtectOption accepts rules only once a WIFI module exists. Each test starts with a new
 * core and a new Codes receiver, and ends with finalProtect.
 */
package com.dalvilia.mcm.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;

import com.dalvilia.common.util.TestLicense;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TMCMCoreTest {

	private Application app;
	private TMCMCore core;
	private Codes codes;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		core = new TMCMCore();
		codes = new Codes(app);
	}

	@After
	public void tearDown() {
		core.finalProtect();
	}

	@Test
	public void initProtectReturnsInitOrErrorForNullContext() {
		assertEquals(-100, core.initProtect(null));
		assertEquals(1, core.initProtect(app));
	}

	@Test
	public void setProtectBuildsNamedModulesAndKeepsStateForUnknownName() {
		core.initProtect(app);
		// An unknown name, and USB set to false, both return 1 and build nothing; lowercase usb
		// set to true returns 2 and fills slot 5.
		assertEquals(1, core.setProtect("NO_SUCH_MODULE", true));
		assertEquals(1, core.setProtect("USB", false));
		assertEquals(2, core.setProtect("usb", true));
		assertTrue(core.modules[5] instanceof UsbModule);
		assertEquals(2, core.setProtect("ALL", true));
		// ALL fills slots 1 through 20 except 16, which only the numeric setProtect(16) fills.
		for (int i = 1; i <= 20; i++) {
			assertEquals("module " + i, i != 16, core.modules[i] != null);
		}
		assertEquals(2, core.setProtect(16));
		assertTrue(core.modules[16] instanceof TMCMUsbDebug);
	}

	@Test
	public void startRefusesUnlistedPackage() {
		core.initProtect(app);
		core.setProtect("BLUETOOTH", true);
		// Without TestLicense.list, start returns -108.
		assertEquals(-108, core.start(app));
	}

	@Test
	public void bluetoothOnIsBroadcastAtStart() {
		Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
		core.initProtect(app);
		TestLicense.list(core, app.getPackageName());
		core.setProtect("BLUETOOTH", true);
		assertEquals(3, core.start(app));
		assertEquals(Arrays.asList(106), codes.received());
	}

	@Test
	public void startPauseResumeAndStopMoveTheState() {
		core.initProtect(app);
		TestLicense.list(core, app.getPackageName());
		// start returns 1 with no module set, and 3 once USB is set.
		assertEquals(1, core.start(app));
		core.setProtect("USB", true);
		assertEquals(3, core.start(app));
		core.checkProtect();
		core.pause();
		// A USB detection while paused sends no code; only the 150 from the checkProtect call
		// before the pause is present.
		detect(5, true);
		assertEquals(Arrays.asList(150), codes.received());
		core.resume(app);
		assertEquals(4, core.stop());
		core.checkProtect();
		assertEquals(3, core.start(app));
		// resume, stop (which returns 4), checkProtect and start then add 105 and 100.
		assertEquals(Arrays.asList(150, 105, 100), codes.received());
	}

	@Test
	public void handleCatchReportsTheLowestDetectingModule() {
		core.initProtect(app);
		TestLicense.list(core, app.getPackageName());
		core.setProtect("HDMI", true);
		core.setProtect("USB", true);
		core.setProtect("TETHERING", true);
		core.start(app);
		// Trace: slot 5 on gives 105; slot 9 on gives nothing while 5 is active; slot 3 on gives
		// 103; slot 9 off gives nothing; slot 3 off gives 105 again; slot 5 off gives 150.
		detect(5, true);
		detect(9, true);
		detect(3, true);
		detect(9, false);
		detect(3, false);
		detect(5, false);
		assertEquals(Arrays.asList(105, 103, 105, 150), codes.received());
	}

	private void detect(int type, boolean active) {
		// Sets the flag and calls handleCatch as a module would, so no broadcast or shadow is
		// needed.
		core.modules[type].active = active;
		core.handleCatch(type, active, null);
	}

	@Test
	public void setProtectOptionRulesNeedTheWifiModule() {
		core.initProtect(app);
		// -300 while there is no WIFI module. Once it exists, option 200 returns 0; 202, an empty
		// SSID and type 5 each return -300.
		assertEquals(-300, core.setProtectOption(10, 200));
		core.setProtect("WIFI", true);
		assertEquals(0, core.setProtectOption(10, 200));
		assertEquals(-300, core.setProtectOption(10, 202));
		assertEquals(-300, core.setProtectOption(10, 201, "", "00:11:22:33:44:55"));
		assertEquals(0, core.setProtectOption(10, 201, "Office", "00:11:22:33:44:55"));
		assertEquals(-300, core.setProtectOption(5, 200));
		WifiModule wifi = (WifiModule) core.modules[10];
		assertTrue(wifi.checkConfigured);
		// Option 200 turns on checkConfigured, and the entry keeps its SSID in quotes.
		assertEquals("\"Office\"", wifi.entries.get(0).quotedSsid);
	}
}
