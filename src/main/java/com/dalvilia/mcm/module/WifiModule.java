/*
 * Decides whether the current Wi-Fi connection is allowed and runs WifiStateReceiver while
 * protection is on. Rules arrive through two calls: enableCheck turns on a check against saved
 * networks that have a pre-shared key, and addEntry collects SSID and key pairs.
 * isCurrentWifiAllowed combines whichever rules are set. stopProtect unregisters the receiver and
 * drops the entries but leaves checkConfigured as it was.
 */
package com.dalvilia.mcm.module;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.dalvilia.common.util.LogMsg;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class WifiModule extends TMCMModule {

	private WifiStateReceiver wifiReceiver = null;
    private final IntentFilter wifiFilter = new IntentFilter();
    WifiManager wifiManager = null;
    ArrayList<WifiEntry> entries;
    boolean checkConfigured;
    
	protected WifiModule(Context context, TMCMCore core, ModuleCallback callback, final boolean enabled) {
		// Type 10 is what the base class sends with every notice from this module.
		super(10, context, core, callback, enabled);
		
        wifiFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        entries = null;
        checkConfigured = false;
	}

	protected final int enableCheck(final int ruleCode) {
		// Only rule code 200 is accepted; any other code returns -300 and changes nothing.
		if(200 == ruleCode) {
			checkConfigured = true;
		} else {
			return -300;
		}
		
		return 0;
	}

	protected final int addEntry(final int ruleCode, final String key, final String value) {
		
		// Needs rule code 201 and a non-empty key. The key argument becomes the entry's SSID and
		// value becomes its key, and the list is created on the first accepted entry.
		if(201 == ruleCode && key != null && key.length() > 0) {
			WifiEntry entry = new WifiEntry(this, key, value);
			if(entries == null) {
				entries = new ArrayList<>();
			}
			entries.add(entry);
		} else {
			return -300;
		}
		
		return 0;
	}

    /*-------------------------------------------------------------------------------------------*/
    /*	WIFI Protect																			 */
    /*-------------------------------------------------------------------------------------------*/
    @Override
    protected void startProtect() {
    	super.startProtect();
        
    	if(wifiReceiver == null) {
    		wifiReceiver = new WifiStateReceiver(this);
    		context.registerReceiver(wifiReceiver, wifiFilter);
    	}
    }

    @Override
    protected void stopProtect() {
        if (wifiReceiver != null) {
            context.unregisterReceiver(wifiReceiver);
        }
        wifiReceiver = null;
        if(entries != null) {
        	entries.clear();
        }
        entries = null;
        super.stopProtect();
    }
    
    private boolean isConfiguredNetwork(String SSID) {
        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        Iterator<WifiConfiguration> networkIter = configuredNetworks.iterator();

        while(networkIter.hasNext()) {
            WifiConfiguration network = networkIter.next();
            if(network.SSID != null && network.SSID.equals(SSID)) {
                // A saved network counts only when its SSID matches exactly and it has a non-empty
                // pre-shared key, so an open saved network gives false.
                if(network.preSharedKey != null && network.preSharedKey.length() > 0) {
                    return true;
                }
            }
        }
        return false;
    }
    
    final boolean matchesEntry(String SSID, String BSSID) {
        Iterator<WifiEntry> entryIter = entries.iterator();
        
        while(entryIter.hasNext()) {
        	WifiEntry entry = entryIter.next();
            // Any entry with a matching SSID may match. For entries ("Lab","k1") then
            // ("Lab","k2") and a BSSID of k2, the second entry matches, so the result is true.
            if(entry.quotedSsid.equals(SSID)) {
                assert entry.key != null;
                // The entry key is compared with the access point's BSSID.
                if (entry.key.equals(BSSID))
                    return true;
            }
        }
        return false;
    }
    
    // Checks the current connection against the configured-network check and/or the registered entries.
    final boolean isCurrentWifiAllowed() {
    	WifiInfo wi = wifiManager.getConnectionInfo();
    	String SSID = wi.getSSID();
    	String BSSID = wi.getBSSID();
        
        LogMsg.d("WiFi SSID: ["+SSID+"]");
        LogMsg.d("WiFi MAC Address: ["+BSSID+"]");
        
        boolean useCheckCondition = checkConfigured;
        // An empty list counts the same as no list.
        boolean useEntryCondition = (entries != null && entries.size() > 0);
        
        // With both rules set, both must pass. With neither set, the answer is false, so
        // WifiStateReceiver treats any enabled Wi-Fi as disallowed.
        if(useCheckCondition && !useEntryCondition) {
        	return isConfiguredNetwork(SSID);
        } else if(!useCheckCondition && useEntryCondition) {
        	return matchesEntry(SSID, BSSID);
        } else if(useCheckCondition && useEntryCondition) {
        	if (isConfiguredNetwork(SSID) && matchesEntry(SSID, BSSID)) {
        		return true;
        	} else {
        		return false;
        	}
        } else {
        	return false;
        }
    }

}
