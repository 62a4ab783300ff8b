/*
 * Holds one allowed Wi-Fi pair and stores the SSID wrapped in double quotes, so matchesEntry can
 * compare it directly with the connection's SSID string.
 */
package com.dalvilia.mcm.module;

final class WifiEntry {
	private WifiModule wifiModule;
	
    protected String quotedSsid;
    protected String key;

    protected WifiEntry(WifiModule module, String ssid, String key) {
    	wifiModule = module;
        this.quotedSsid = "\"".concat(ssid).concat("\"");
        this.key = key;
    }
}
