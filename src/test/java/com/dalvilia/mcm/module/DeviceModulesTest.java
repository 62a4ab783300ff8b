/*
 * Checks each device-state module of TMCMCore with one pattern: pick the module, put the device
 * into the detected state through a Robolectric shadow or a broadcast, start, then change the
 * state back and compare every code that Codes has received so far, in order. The tests expect one
 * code per module (from 101 for ROOTING to 116 for USB debugging) and 150 after each clearing.
 * Rooting, emulator and USB-debugging states are checked again through pauseResume. The other
 * modules react to a broadcast or, for Miracast, to a display removal. setUp gives each test a new
 * core with initProtect and the license listing already done.
 */
package com.dalvilia.mcm.module;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;

import com.dalvilia.common.util.TestLicense;
import com.dalvilia.tmas.TMASCore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceModulesTest {

	/**
	 * Actions shared by several tests, sent here in place of the platform.
	 */
	private static final String HDMI = "android.intent.action.HDMI_PLUGGED";
	private static final String TETHER = "android.net.conn.TETHER_STATE_CHANGED";
	private static final String CONNECTIVITY = "android.net.conn.CONNECTIVITY_CHANGE";

	private Application app;
	private TMCMCore core;
	private Codes codes;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		core = new TMCMCore();
		codes = new Codes(app);
		core.initProtect(app);
		TestLicense.list(core, app.getPackageName());
	}

	private void start(String name) {
		// A null name lets tests that set their module another way, by number or before adding
		// WiFi options, still use this helper.
		if (name != null) core.setProtect(name, true);
		// start returns 3 once a module is set (TMCMCoreTest shows 1 with none), so this assertion
		// fails early if the license or the module is missing.
		assertEquals(3, core.start(app));
	}

	private void pauseResume() {
		// Tests use this pair to have the checks see a device state that changed after start.
		core.pause();
		core.resume(app);
	}

	private void assertCodes(Integer... expected) {
		// Codes keeps appending, so each expected list holds every code since start, not only the
		// newest one.
		assertEquals(Arrays.asList(expected), codes.received());
	}

	private void send(Intent intent) {
		// No looper idling here; the later assertCodes delivers the broadcast.
		app.sendBroadcast(intent);
	}

	private List<String> lines(String file) throws Exception {
		return Files.readAllLines(new File(app.getFilesDir(), file).toPath());
	}

	private void setNetwork(int type) {
		// A connected NetworkInfo of the given type, made the active network so that modules
		// reading the active network see it.
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}

	@Test
	public void rootingTestKeysDetectedOnStartAndClearedOnResume() {
		ShadowBuild.setTags("test-keys");
		start("ROOTING");
		assertCodes(101);
		ShadowBuild.setTags("release-keys");
		pauseResume();
		// test-keys at start yields 101; after switching to release-keys, pauseResume yields 150.
		assertCodes(101, 150);
	}

	@Test
	public void emulatorHardwareDetectedOnStartAndClearedOnResume() {
		ShadowBuild.setHardware("ranchu");
		start("EMULATOR");
		assertCodes(102);
		ShadowBuild.setHardware("qcom");
		pauseResume();
		// Hardware ranchu at start yields 102; after switching to qcom, pauseResume yields 150.
		assertCodes(102, 150);
	}

	@Test
	public void hdmiStickyPlugDetectedAndUnplugClears() {
		// Sent sticky before start, so the module gets the plug state when it registers, as
		// TetheringModule does with its sticky broadcast.
		app.sendStickyBroadcast(new Intent(HDMI).putExtra("state", true));
		start("HDMI");
		assertCodes(103);
		send(new Intent(HDMI).putExtra("state", false));
		assertCodes(103, 150);
	}

	@Test
	public void miracastSecondDisplayDetectedAndRemovalClears() {
		int id = ShadowDisplayManager.addDisplay("w100dp-h200dp");
		start("MIRACAST");
		assertCodes(104);
		ShadowDisplayManager.removeDisplay(id);
		// Removing the display alone produces 150; no broadcast is sent.
		assertCodes(104, 150);
	}

	@Test
	public void usbMassStorageAtStartDetectedAndEventLogged() throws Exception {
		UsbConfiguration config = new UsbConfiguration(1, "c", 0, 0);
		// A single interface with class 8, subclass 6 and protocol 80 and no endpoints, which the
		// test expects the USB module to detect as code 105.
		UsbInterface storage = new UsbInterface(0, 0, "storage", 8, 6, 80);
		storage.setEndpoints(new UsbEndpoint[0]);
		config.setInterfaces(new UsbInterface[] {storage});
		UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 1, 2, 0, 0, 0, "m", "p", "1",
				new UsbConfiguration[] {config}, "s", false, false, false, false, false).build(new IUsbSerialReader.Default());
		// Attached before start with permission granted, so detection happens at start rather than
		// through a broadcast.
		shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
		HashMap<String, Boolean> policy = new HashMap<>();
		policy.put("LPUSE", false);
		for (int i = 300; i <= 320; i++) policy.put("LP" + i, false);
		// Every key LP300 through LP320 is false except LP304, which gives the single log line
		// A005.
		policy.put("LP304", true);
		core.setLogPolicyValue(policy);
		core.setTMASCore(new TMASCore(app));
		core.setIsTMASInputFlag(true);
		start("USB");
		assertCodes(105);
		assertEquals(Arrays.asList("A005"), lines("tmas_event.log"));
	}

	@Test
	public void usbStateBroadcastAndHdmiPlugForcesDisconnectUntilUnplugged() {
		start("USB");
		Intent usb = new Intent("android.hardware.usb.action.USB_STATE");
		send(usb.putExtra("connected", true));
		// Connected is true, so the test expects code 105.
		assertCodes(105);
		send(new Intent(HDMI).putExtra("state", true));
		// An HDMI plug yields 150 while USB is still connected.
		assertCodes(105, 150);
		send(new Intent(HDMI).putExtra("state", false));
		// The HDMI unplug brings back 105 without any new USB broadcast.
		assertCodes(105, 150, 105);
		// The same intent object is reused; putExtra replaces its connected value.
		send(usb.putExtra("connected", false));
		assertCodes(105, 150, 105, 150);
	}

	@Test
	public void bluetoothStateChangeOnDetectsAndOffClears() {
		start("BLUETOOTH");
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
		// The broadcast carries no extras, so the code depends on the adapter state set through
		// the shadow.
		send(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
		assertCodes(106);
		shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF);
		send(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
		assertCodes(106, 150);
	}

	@Test
	public void nfcEnabledDetectedAndDisabledClears() {
		// The NFC feature is declared before the default adapter is looked up for the shadow.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
		start("NFC");
		assertCodes(107);
		shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(false);
		// No extras here either; the module reads the adapter's enabled state.
		send(new Intent(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED));
		assertCodes(107, 150);
	}

	@Test
	public void mobileDataDetectedAndWifiClears() {
		setNetwork(ConnectivityManager.TYPE_MOBILE);
		start("DATANET");
		assertCodes(108);
		setNetwork(ConnectivityManager.TYPE_WIFI);
		send(new Intent(CONNECTIVITY));
		assertCodes(108, 150);
	}

	@Test
	public void tetheringStickyListDetectedAndEmptyListClears() {
		// A sticky list holding rndis0 is non-empty, so 109 comes at start; the later empty list
		// gives false in TetheringModule.onBroadcast, which yields 150.
		app.sendStickyBroadcast(new Intent(TETHER).putStringArrayListExtra("tetherArray", new ArrayList<>(Arrays.asList("rndis0"))));
		start("TETHERING");
		assertCodes(109);
		send(new Intent(TETHER).putStringArrayListExtra("tetherArray", new ArrayList<>()));
		assertCodes(109, 150);
	}

	private void joinWifi(String ssid, String bssid) {
		// Sets the connection's SSID and BSSID, makes WiFi the active network and then broadcasts
		// the connectivity change, the input the WiFi module reacts to.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setBSSID(bssid);
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		setNetwork(ConnectivityManager.TYPE_WIFI);
		send(new Intent(CONNECTIVITY));
	}

	@Test
	public void wifiNeedsSavedKeyedNetworkAndMatchingEntry() {
		WifiConfiguration saved = new WifiConfiguration();
		// The SSID is quoted as WifiConfiguration stores it; TMCMCoreTest shows that entries are
		// also kept quoted.
		saved.SSID = "\"Lab\"";
		saved.preSharedKey = "\"secret\"";
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).addNetwork(saved);
		core.setProtect("WIFI", true);
		// Option 200 returns 0 here, since the WIFI module already exists; without it the call
		// returns -300, which is why setProtect comes first.
		assertEquals(0, core.setProtectOption(10, 200));
		assertEquals(0, core.setProtectOption(10, 201, "Lab", "k1"));
		assertEquals(0, core.setProtectOption(10, 201, "Cafe", "k3"));
		assertEquals(0, core.setProtectOption(10, 201, "Lab", "k2"));
		// Null, because WIFI was already set so that the options could be added.
		start(null);
		joinWifi("Lab", "k1");
		joinWifi("Lab", "k2");
		// Lab with k1 and with k2 are saved with a key and listed as entries, so no code follows.
		assertCodes();
		joinWifi("Cafe", "k3");
		// Cafe is listed but has no saved configuration, so 110 follows.
		assertCodes(110);
		setNetwork(ConnectivityManager.TYPE_MOBILE);
		send(new Intent(CONNECTIVITY));
		assertCodes(110, 150);
		joinWifi("Lab", "k4");
		// Lab is saved, but k4 is not a listed BSSID for it, so 110 comes again after the
		// mobile-data 150.
		assertCodes(110, 150, 110);
	}

	@Test
	public void gpsEnabledDetectedAndDisabledClears() {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		start("GPS");
		assertCodes(111);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		send(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
		// GPS enabled at start yields 111; disabling it and broadcasting the providers change
		// yields 150.
		assertCodes(111, 150);
	}

	@Test
	public void usbDebuggingDetectedAndReportedThenClearedOnResume() throws Exception {
		ShadowSettings.setAdbEnabled(true);
		// Set by number: TMCMCoreTest shows that ALL leaves slot 16 empty and that setProtect(16)
		// builds TMCMUsbDebug.
		core.setProtect(16);
		start(null);
		assertCodes(116);
		// Besides code 116, this module writes the line UD to tmas_report.log.
		assertEquals(Arrays.asList("UD"), lines("tmas_report.log"));
		ShadowSettings.setAdbEnabled(false);
		pauseResume();
		assertCodes(116, 150);
	}
}
