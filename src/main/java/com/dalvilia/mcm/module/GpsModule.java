/*
 * Reports the GPS location provider switched on. It is read at start and again on each provider
 * change broadcast.
 */
package com.dalvilia.mcm.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;

final class GpsModule extends TMCMModule {

	private BroadcastReceiver receiver = null;

	protected GpsModule(Context context, TMCMCore core, ModuleCallback callback, boolean enabled) {
		super(11, context, core, callback, enabled);
	}

	@Override
	protected final void startProtect() {
		super.startProtect();
		if (receiver == null) {
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					updateGpsState();
				}
			};
			context.registerReceiver(receiver, new IntentFilter("android.location.PROVIDERS_CHANGED"));
		}
		updateGpsState();
	}

	@Override
	protected final void stopProtect() {
		if (receiver != null) {
			context.unregisterReceiver(receiver);
		}
		receiver = null;
		super.stopProtect();
	}

	private void updateGpsState() {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		updateActive(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
	}
}
