/*
 * Registers a call receiver for a fixed set of telephony actions while protection is active. The
 * constructor wraps each action name in a CallAction and adds every name, plus the default
 * category, to one intent filter; startProtect registers a CallEndReceiver on it and stopProtect
 * unregisters it.
 */
package com.dalvilia.mcm.module;

import android.content.Context;
import android.content.IntentFilter;

import com.dalvilia.common.util.LogMsg;

import java.util.ArrayList;

final class PhoneCallModule extends TMCMModule {
	
	private CallEndReceiver receiver = null;
	
	private final IntentFilter filter = new IntentFilter();
	/**
	 * These constants are not read in this class; every CallAction here is built with priority3.
	 */
	private final int priority1 = 1;
	private final int priority2 = 2;
	private final int priority3 = 3;
	
	private ArrayList<CallAction> actions;

    protected PhoneCallModule(Context context, TMCMCore core, ModuleCallback callback, boolean enabled) {
    	super(18, context, core, callback, enabled);
    	
    	this.actions = new ArrayList<>();
    	this.actions.add(new CallAction(this, "android.intent.action.PHONE_STATE","state", priority3));
    	this.actions.add(new CallAction(this, "android.intent.action.CALL_LOG", "state", priority3));
    	this.actions.add(new CallAction(this, "android.intent.action.DIAL", "state", priority3));		
    	
   	 for (CallAction action : this.actions) {
         LogMsg.w("reg Call action -> " + action.actionName );
         this.filter.addAction(action.actionName);
         this.filter.addCategory("android.intent.category.DEFAULT");
  		}
    }
       
    @Override
    protected final void startProtect() {
        super.startProtect();

        // Registering only when no receiver exists keeps start idempotent.
        if(receiver == null) {
        	receiver = new CallEndReceiver(this);        	
        	context.registerReceiver(receiver, filter);
        }
    }
    

    @Override
    protected final void stopProtect() {
        // Unregister only a receiver that was registered, then drop it so the next start registers
        // afresh.
        if(receiver != null) {
        	context.unregisterReceiver(receiver);
        }
        receiver = null;
        
        super.stopProtect();
    }
}
