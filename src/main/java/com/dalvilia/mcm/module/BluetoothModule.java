/*
 * Watches the Bluetooth adapter and raises a protection notice when it turns on or off. The
 * constructor builds one intent filter with many adapter, device and connectivity actions;
 * startProtect registers a BluetoothStateReceiver on it and checks the state at once, and
 * stopProtect unregisters it. The receiver calls back into updateBluetoothState, which owns all
 * changes to the active flag.
 */
package com.dalvilia.mcm.module;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.IntentFilter;

import com.dalvilia.common.util.LogMsg;

final class BluetoothModule extends TMCMModule {

	/**
	 * Null means nothing is registered; it is set on start and cleared on stop so register and
	 * unregister stay paired.
	 */
	private BluetoothStateReceiver receiver = null;
    
    private final IntentFilter filter = new IntentFilter();

    protected BluetoothModule(Context context, TMCMCore core, ModuleCallback callback, boolean enabled) {
    	// Registers under module index 6 in the base class.
    	super(6, context, core, callback, enabled);
    	
        // Only the state-change and connectivity actions are acted on by the receiver; the others
        // are delivered and only logged.
        filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("android.bluetooth.adapter.action.DISCOVERY_FINISHED");
        filter.addAction("android.bluetooth.adapter.action.DISCOVERY_STARTED");
        filter.addAction("android.bluetooth.adapter.action.LOCAL_NAME_CHANGED");
        filter.addAction("android.bluetooth.adapter.action.REQUEST_DISCOVERABLE");
        filter.addAction("android.bluetooth.adapter.action.REQUEST_ENABLE");
        filter.addAction("android.bluetooth.adapter.action.SCAN_MODE_CHANGED");
        filter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
        filter.addAction("android.bluetooth.device.action.ACL_CONNECTED");
        filter.addAction("android.bluetooth.device.action.ACL_DISCONNECT_REQUESTED");
        filter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED"); 
        filter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED"); 
        filter.addAction("android.bluetooth.device.action.CLASS_CHANGED");
        filter.addAction("android.bluetooth.device.action.FOUND");
        filter.addAction("android.bluetooth.device.action.NAME_CHANGED");
    }
    
    @Override
    protected final void startProtect() {
        super.startProtect();

        // The null check keeps a second start from registering a second receiver.
        if(receiver == null) {
            receiver = new BluetoothStateReceiver(this);        	
        	context.registerReceiver(receiver, filter);
        }
        // Checking immediately means an adapter that is already on is reported without waiting for
        // a broadcast.
        updateBluetoothState();
    }
    

    @Override
    protected final void stopProtect() {
        if(receiver != null) {
        	// Unregister runs before the reference is dropped; skipping it when null avoids an
        	// exception for a receiver that was never registered.
        	context.unregisterReceiver(receiver);
        }
        receiver = null;        
        super.stopProtect();
    }

    /**
     * Compares the adapter state with the active flag so that only a change from off to on or on
     * to off causes a notice. Nothing happens when the device has no adapter.
     */
    final void updateBluetoothState() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            int state = adapter.getState();
            // The active check makes repeated on-broadcasts produce one notice only.
            if (!active && state == BluetoothAdapter.STATE_ON) {
                LogMsg.w("@@@ Bluetooth Connect @@@");
            	active = true;
            	
            	if (logEnabled) {
					try {
						// up to three attempts until the event log is accepted
						for (int i = 0; i < 3; i++) {
							// A result of 0 counts as accepted and ends the retries; after three
							// non-zero results the event is dropped.
							if (core.putEventLog("A006") == 0) {
								break;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}            	
            	
				noticeProtect();
            }

            // The turning-on and turning-off states fall through both checks and leave active
            // unchanged.
            if (active && state == BluetoothAdapter.STATE_OFF) {
                LogMsg.w("@@@ Bluetooth Disconnect @@@");
                active = false;
				noticeProtect();
            } 
        }
    }
}
