/*
 * Sample app screen: protects itself with TMCMCore and prints each call's result and each code
 * that the library broadcasts.
 */
package com.dalvilia.mcm.sample;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.dalvilia.mcm.module.TMCMCore;

public class SampleActivity extends Activity {

	private final TMCMCore core = new TMCMCore();

	/**
	 * Prints the code from the extra dalvilia.mcm.message, or 0 when that extra is absent, with
	 * the package name, which prints as null when absent.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("received code " + intent.getIntExtra("dalvilia.mcm.message", 0)
					+ ", package " + intent.getStringExtra("dalvilia.mcm.packageName"));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before initProtect so that codes broadcast during setup and start are printed
		// too; a receiver registered later would miss them.
		registerReceiver(receiver, new IntentFilter("com.dalvilia.mcm.receiver"));
		System.out.println("initProtect -> " + core.initProtect(this));
		// Each setProtect call comes after initProtect and before start, and its result is printed
		// as returned.
		System.out.println("setProtect USB -> " + core.setProtect("USB", true));
		System.out.println("setProtect BLUETOOTH -> " + core.setProtect("BLUETOOTH", true));
		System.out.println("setProtect CAPTURE_KEY -> " + core.setProtect("CAPTURE_KEY", true));
		System.out.println("start -> " + core.start(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		core.resume(this);
		System.out.println("resume");
	}

	@Override
	protected void onPause() {
		core.pause();
		System.out.println("pause");
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// finalProtect runs before unregisterReceiver, so codes broadcast while protection ends
		// still reach the receiver.
		core.finalProtect();
		unregisterReceiver(receiver);
		System.out.println("finalProtect");
		super.onDestroy();
	}
}
