/*
 * Reports the GPS location provider switched on. It is read at start and again on each provider
 * change broadcast.
 */
package com.dalvilia.mcm.module;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

final class GpsModule extends ReceiverModule {

	protected GpsModule(Context context, TMCMCore core, ModuleCallback callback, boolean enabled) {
		super(11, "android.location.PROVIDERS_CHANGED", context, core, callback, enabled);
	}

	@Override
	final void onBroadcast(Intent intent) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		updateActive(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
	}
}
