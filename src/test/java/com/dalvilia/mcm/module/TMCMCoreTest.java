package com.dalvilia.mcm.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;

import org.robolectric.RuntimeEnvironment;

import com.dalvilia.common.util.TestLicense;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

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

	@Test
	public void initProtectReturnsInitOrErrorForNullContext() {
		assertEquals(-100, core.initProtect(null));
		assertEquals(1, core.initProtect(app));
	}

	@Test
	public void startRefusesUnlistedPackage() {
		core.initProtect(app);
		core.setProtect("BLUETOOTH", true);
		assertEquals(-108, core.start(app));
	}

	@Test
	public void bluetoothOnIsBroadcast() {
		Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
		core.initProtect(app);
		TestLicense.list(core, app.getPackageName());
		assertEquals(2, core.setProtect("BLUETOOTH", true));
		assertEquals(3, core.start(app));
		assertTrue(codes.received().contains(106));
	}
}
