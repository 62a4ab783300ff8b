package com.dalvilia.mcm.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Test helper: records each com.dalvilia.mcm.receiver broadcast's code and package name. */
final class Codes extends BroadcastReceiver {

	final List<Integer> codes = new ArrayList<>();
	final List<String> packageNames = new ArrayList<>();

	Codes(Context context) {
		context.registerReceiver(this, new IntentFilter("com.dalvilia.mcm.receiver"));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		codes.add(intent.getIntExtra("dalvilia.mcm.message", 0));
		packageNames.add(intent.getStringExtra("dalvilia.mcm.packageName"));
	}

	/** Delivers the broadcasts sent so far and returns every code received. */
	List<Integer> received() {
		ShadowLooper.idleMainLooper();
		return codes;
	}

	/** Waits up to five seconds, delivering broadcasts, until the code arrives. */
	boolean await(int code) throws InterruptedException {
		for (int i = 0; i < 50; i++) {
			if (received().contains(code)) return true;
			Thread.sleep(100);
		}
		return false;
	}
}
