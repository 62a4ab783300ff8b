/*
 * On a connectivity change, sets the Wi-Fi module active when Wi-Fi is enabled on a network that
 * isCurrentWifiAllowed rejects, then writes an A010 event log and sends a notice. It clears active
 * again when Wi-Fi is reported off.
 */
package com.dalvilia.mcm.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalvilia.common.util.LogMsg;
import com.dalvilia.common.util.NetworkUtil;

final class WifiStateReceiver extends BroadcastReceiver {
	
    private WifiModule module;
    
    WifiStateReceiver(WifiModule module) {
    	
    	this.module = module;
    }

	@Override
	public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
        	NetworkUtil networkUtil = new NetworkUtil(module.context);
            // Only an inactive module can switch on, so repeated broadcasts on the same disallowed
            // network produce one log and one notice.
            if (!module.active && networkUtil.isWiFiEnable() && !module.isCurrentWifiAllowed()) {
                LogMsg.i("status:"+module.active+", wifi:"+networkUtil.isWiFiEnable()+", check:"+module.isCurrentWifiAllowed());
                LogMsg.w("@@@ WiFi Connect @@@");
                module.active = true;
                if (module.logEnabled) {
                	try {
	                	// Makes up to three log attempts and stops at the first result of 0; this
	                	// runs only when logEnabled is set.
	                	for (int i = 0; i < 3; i++) {
	                		int result = module.core.putEventLog("A010");
	                		if(result == 0) break;
	                	}
                	}
                	catch (Exception e) {
                		e.printStackTrace();
                	}
                }
                module.noticeProtect();
            } else if (module.active && !networkUtil.isWiFiEnable()) {
            	LogMsg.i("status:"+module.active+", wifi:"+networkUtil.isWiFiEnable());
                LogMsg.w("@@@ WiFi Disconnect @@@");
                module.active = false;
                module.noticeProtect();
            }
        }
    }
}
