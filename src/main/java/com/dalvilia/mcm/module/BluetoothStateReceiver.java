/*
 * Receives the broadcasts registered by BluetoothModule and passes adapter state changes back to
 * it. For a state-change action it reads the new state and asks the owner to re-read the adapter;
 * for a connectivity change it queries network type and Bluetooth status and only logs the
 * outcome.
 */
package com.dalvilia.mcm.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalvilia.common.util.LogMsg;
import com.dalvilia.common.util.NetworkUtil;

final class BluetoothStateReceiver extends BroadcastReceiver {

    /**
     * The module that registered this receiver; its state and context are read on every broadcast.
     */
    private BluetoothModule owner = null;

    BluetoothStateReceiver(BluetoothModule owner) {
    	this.owner = owner;
    }
    
    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        int state = 0;
        LogMsg.w("bluetooth action -> " + action);

        if ("android.bluetooth.adapter.action.STATE_CHANGED".equals(action)) {
            // Integer.MIN_VALUE is returned when the extra is missing; the value is only logged,
            // since the owner reads the adapter itself.
            state = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", Integer.MIN_VALUE);
            LogMsg.e("bluetooth state -> (" + state + ")");    
            // The owner decides from the adapter's current state, not from the broadcast value.
            owner.updateBluetoothState();
        }
        
        if(action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
        	NetworkUtil networkUtil = new NetworkUtil(owner.context);
        	networkUtil.getNetworkType();        	
        	// Both branches only log; the owner's active flag is changed solely by
        	// updateBluetoothState.
        	if(this.owner.active!=true && networkUtil.isBluetoothEnable()) {
        		LogMsg.w("@@@ Bluetooth Connect @@@");
        		return;      
        	} else if(this.owner.active == true && !networkUtil.isBluetoothEnable()) {
        		LogMsg.w("@@@ Bluetooth Disconnect @@@");
        	}
        }
    }
}
