/*
 * Watches for USB mass-storage connections and HDMI plugging, and turns them into one active flag
 * that is reported through the base module's notice callback. startProtect registers
 * UsbStateReceiver and HdmiReceiver, then checks the attached devices once. Both receivers later
 * feed applyUsbState, which sends a notice and an event log only when the active flag changes.
 * usbConnected and hdmiConnected are shared with the receivers so that an HDMI unplug can restore
 * the last USB state.
 */
package com.dalvilia.mcm.module;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;

import com.dalvilia.common.util.LogMsg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

final class UsbModule extends TMCMModule {
	
    private UsbStateReceiver usbReceiver = null;
    private HdmiReceiver hdmiReceiver = null;
    private final IntentFilter usbFilter = new IntentFilter();
    private final IntentFilter hdmiFilter = new IntentFilter();
    private ArrayList<String> usbActions;
    private boolean usbFlag = false;
    
    boolean hdmiConnected = false;
    boolean usbConnected = false;
    String lastAction = "";
    
	protected UsbModule(Context context, TMCMCore c, ModuleCallback cb, final boolean enabled) {
		// Passes type 5 to the base class, which sends it with every notice from this module; the
		// last argument becomes the base class's logEnabled flag.
		super(5, context, c, cb, enabled);
        
        usbActions = new ArrayList<>();
        usbActions.add("android.hardware.Usb.ACTION_USB_STATE");
        usbActions.add("android.hardware.Usb.ACTION_USB_CONNECTED");
        usbActions.add("android.hardware.Usb.ACTION_USB_DISCONNECTED");
        usbActions.add("android.hardware.usb.action.USB_STATE");
        
        hdmiFilter.addAction("android.intent.action.HDMI_PLUGGED");
        for(String action : usbActions) {
        	usbFilter.addAction(action);
        }
	}
	
    /*-------------------------------------------------------------------------------------------*/
    /*	USB Protect																				*/
    /*-------------------------------------------------------------------------------------------*/
	@Override
	protected final void startProtect() {
		super.startProtect();
		
        // One null check guards both receivers because they are always created and registered
        // together, and stopProtect clears them together.
        if (usbReceiver == null) {
        	usbReceiver = new UsbStateReceiver(this);
            hdmiReceiver = new HdmiReceiver(this);
        	context.registerReceiver(hdmiReceiver, hdmiFilter);
        	context.registerReceiver(usbReceiver, usbFilter);
        }
        
    	if(sdkInt >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            LogMsg.d("CALL ### 1 ###\nstartUsbProtect");
            // Reads the current device list so that storage attached before protection started is
            // reported without waiting for a broadcast.
            usbConnected = hasMassStorage();
            applyUsbState(usbConnected);
    	}
	}
	
	@Override
	protected final void stopProtect() {
        // Both fields are set to null afterwards so that a later startProtect registers new
        // receivers instead of skipping registration.
        if (usbReceiver != null) {
            context.unregisterReceiver(usbReceiver);
        }
        if (hdmiReceiver != null) {
            context.unregisterReceiver(hdmiReceiver);
        }
		usbReceiver = null;
        hdmiReceiver = null;
		super.stopProtect();
	}
	
	// Returns true as soon as a connected USB device exposes a mass-storage interface.
	@SuppressLint("NewApi")
	final boolean hasMassStorage() {
		// The UsbManager host APIs need API level 12, so older devices always report no storage.
		if(sdkInt < Build.VERSION_CODES.HONEYCOMB_MR1) return false;
		
		UsbManager usbManager = (UsbManager)context.getSystemService(Context.USB_SERVICE);
		
		HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
		if(deviceList != null) {
			LogMsg.d("USB deviceList size<"+deviceList.size()+">");
			Iterator<UsbDevice> deviceIter = deviceList.values().iterator();
		
			while(deviceIter.hasNext()) {
				UsbDevice device = deviceIter.next();
				for(int i = 0;i < device.getInterfaceCount();i++) {
					UsbInterface intf = device.getInterface(i);
					int iClass = intf.getInterfaceClass();
	
					LogMsg.d("<<"+iClass+">>\n"+intf.toString());
					
					switch(iClass) {
					case UsbConstants.USB_CLASS_MASS_STORAGE:
						LogMsg.d("<<"+iClass+">>\n"+intf.toString());
						return true;
					case UsbConstants.USB_CLASS_HUB:
						LogMsg.d("<<"+iClass+">>\n"+intf.toString());
						break;
					}
				}
			}
		}
		
		UsbAccessory[] acceList = usbManager.getAccessoryList();
		LogMsg.d("acceList:"+acceList);
        return false;
	}

	final void applyUsbState(boolean connected) {
        // While HDMI is plugged, a USB connect is ignored and active stays as it was; HdmiReceiver
        // reapplies usbConnected once HDMI is unplugged.
        if (hdmiConnected && connected) {
            return;
        }
        LogMsg.d("status->"+active+", conn->"+connected+", isLogSendFlag : "+logEnabled);
        
        // Only a change from false to true sends a notice, so repeated connect broadcasts produce
        // one notice and one A005 log.
        if (connected && !active) {
            LogMsg.d("@@@ USB Connect @@@ " + lastAction);
            active = true;
            noticeProtect();
            if (logEnabled) {
            	try {
            		// Tries the event log up to three times and stops at the first result of 0;
            		// for example, results 1, 1, 0 make three calls, and three nonzero results end
            		// with no further action.
            		for (int i = 0; i < 3; i++) {
            			int result = core.putEventLog("A005");
            			if(result == 0) break;
            		}
            	}
            	catch (Exception e) {
            		e.printStackTrace();
            	}
            }
        }
        // active is cleared before noticeProtect because the notice reads the current active
        // value.
        if (!connected && active) {
            LogMsg.d("@@@ USB Disconnect @@@ " + lastAction);
            active = false;
            noticeProtect();
        }
    }
}
