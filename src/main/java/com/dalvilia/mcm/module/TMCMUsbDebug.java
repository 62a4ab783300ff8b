/*
 * Reports when USB debugging is on: on start and resume it reads the secure ADB setting, sets the
 * module's active flag from it, and if enabled raises a notice and sends a report.
 */
package com.dalvilia.mcm.module;

import android.content.Context;
import android.provider.Settings;

import com.dalvilia.tmas.TMASCore;

public class TMCMUsbDebug extends TMCMModule {

	protected TMCMUsbDebug(Context con, TMCMCore core, Callback callback, boolean enabled) {
		super(16, con, core, callback, enabled);
	}
	
	@Override
	protected void startProtect() {
		super.startProtect();
		updateUsbDebugState();
	}
	@Override
	protected void resumeProtect() {
		super.resumeProtect();
		updateUsbDebugState();
	}

	/**
	 * Marks the module active and reports when USB debugging is enabled.
	 */
	private void updateUsbDebugState() {
		active = false;
		// The default 0 means a missing setting is treated as debugging off.
		if (Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ADB_ENABLED, 0) == 1){
			active = true;
		}else{
			active = false;
		}
		if (active) {
			noticeProtect();
			try{
			// Any failure while sending the report is swallowed so the notice already raised still
			// stands.
			TMASCore.sendReport(context, "UD");
			}catch(Exception ee){}
		}
	}
}
