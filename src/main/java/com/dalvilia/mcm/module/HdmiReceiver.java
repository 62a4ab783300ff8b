/*
 * Records the HDMI plug state on UsbModule and updates the USB state to match.
 */
package com.dalvilia.mcm.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class HdmiReceiver extends BroadcastReceiver {
	
    private UsbModule module;
    
    HdmiReceiver(UsbModule module) {
    	
    	this.module = module;
    	
    }

	@Override
	public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("android.intent.action.HDMI_PLUGGED")) {
            module.hdmiConnected = intent.getBooleanExtra("state", false);
            // Plugging HDMI while active forces a disconnect. Unplugging reapplies the stored
            // usbConnected value, which applyUsbState ignores while HDMI is plugged.
            if (module.hdmiConnected && module.active) {
                module.applyUsbState(false);
            } else if (!module.hdmiConnected) {
                module.applyUsbState(module.usbConnected);
            }
        }
    }
}
