/*
 * Turns USB broadcasts into a connected value, stores it on UsbModule and passes it to
 * applyUsbState.
 */
package com.dalvilia.mcm.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dalvilia.common.util.LogMsg;

final class UsbStateReceiver extends BroadcastReceiver {
	
	private UsbModule module;
	
    UsbStateReceiver(UsbModule module) {
    	
    	this.module = module;
    	
    	
    }

	@Override
	public final void onReceive(Context context, Intent intent) {
        // Starts from the current active flag, so actions other than USB_STATE reapply the
        // existing state and change nothing.
        boolean curUsbConnected = module.active;
        String action = intent.getAction();
        LogMsg.d("USB Action\n@@ " + action);
        module.lastAction = action;
        if (action.equalsIgnoreCase("android.hardware.usb.action.USB_STATE")) {
            Bundle extras = intent.getExtras();
            LogMsg.i("--> "+extras.getBoolean("connected"));
            if (extras.getBoolean("connected")) {
                LogMsg.d("CALL ### 3 ### (connected)\n" + action);
                curUsbConnected = true;
            } else {
                LogMsg.d("CALL ### 3 ### (disconnected)\n" + action);
                // A disconnected extra still gives true when hasMassStorage finds a storage
                // interface on an attached device.
                curUsbConnected = module.hasMassStorage();
            }
        }
        // Stored so that HdmiReceiver can restore this value after HDMI is unplugged.
        module.usbConnected = curUsbConnected;
        module.applyUsbState(curUsbConnected);
    }
}
