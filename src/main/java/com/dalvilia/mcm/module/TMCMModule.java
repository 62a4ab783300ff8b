/*
 * Base state shared by the protection modules: a type code, an enabled flag switched by start,
 * stop, pause and resume, an active flag that subclasses set, and device details read once at
 * construction. noticeProtect forwards the type and active flag to the callback, but only while
 * enabled.
 */
package com.dalvilia.mcm.module;

import android.content.Context;

import com.dalvilia.common.util.DeviceUtil;
import com.dalvilia.mcm.define.TMCMDefine;

import java.util.Locale;

class TMCMModule implements TMCMDefine {

	interface Callback {
		void noticeProtect(int protectIdx, boolean logEnabled, String title, String logMsg, String code, String keyword, long delay);
	}
	
	Context context;
	TMCMCore core;
	private DeviceUtil deviceUtil;
	private int type;
    private boolean enabled;
    protected boolean active;
    private Callback callback;
    protected boolean logEnabled;
    protected String modelName;
    protected String osVersion;
    protected int sdkInt;
    
    /**
     * The final parameter sets logEnabled, not enabled; enabled always starts false until
     * startProtect or resumeProtect runs.
     */
    protected TMCMModule(final int type, Context context, TMCMCore core, Callback callback, boolean logEnabled) {
    	
    	this.context = context;
    	this.core = core;
    	
    	this.type = type;
    	this.active = false;
        this.enabled = false;
        this.callback = callback;
        this.deviceUtil = new DeviceUtil(this.context);
    	// The model name is lowercased once, here.
    	this.modelName = this.deviceUtil.getModelName().toLowerCase();
        this.sdkInt = this.deviceUtil.getOSSdkInt();
        this.osVersion = this.deviceUtil.getOSVersion();
        this.logEnabled = logEnabled;
    }
    
	protected int getType() {
    	return type;
    }
    
    protected boolean isEnable() {
        return enabled;
    }
    
    protected boolean checkStatus() {
        return active;
    }
    
    protected void startProtect() {
        enabled = true;
    }
    
    /**
     * Stopping or pausing does not reset active, so it keeps its last value into the next start.
     */
    protected void stopProtect() {
        enabled = false;
    }
    
    protected void resumeProtect() {
        enabled = true;
    }
    
    protected void pauseProtect() {
        enabled = false;
    }
    
    protected void noticeProtect() {
    	this.noticeProtect(type, active, null, null, null, null, 0);
    }
    
    protected void noticeProtect(String key1, String key2, String key3, String key4, long count) {
    	noticeProtect(type, active, key1, key2, key3, key4, count);
    }
    
    protected void noticeProtect(int type, boolean active, String key1, String key2, String key3, String key4, long count) {
    	// While disabled, the notice is dropped, not queued.
    	if (enabled) callback.noticeProtect(type, active, key1, key2, key3, key4, count);
    }
    
	protected int putEventLog(String eventCode){
    	return core.putEventLog(eventCode);
    }

    /**
     * Notices only a change of the detected state. A new detection also writes the event log
     * A0NN, NN the module number, when logEnabled is set: up to three tries until one returns 0.
     */
    protected void updateActive(boolean detected) {
    	if (detected == active) return;
    	active = detected;
    	if (detected && logEnabled) {
    		for (int i = 0; i < 3; i++) {
    			if (putEventLog(String.format(Locale.US, "A%03d", type)) == 0) break;
    		}
    	}
    	noticeProtect();
    }
}
