package com.dalvilia.mcm.module;

/**
 * Pairs a telephony action name with a state key and priority; PhoneCallModule reads only
 * actionName, to build its intent filter.
 */
final class CallAction {
	
	protected String actionName;
	private String stateKey;
	private int priority;
    private PhoneCallModule owner = null;
	
	protected CallAction(PhoneCallModule owner, String actionName, String stateKey, int priority) {
	    this.owner = owner;
		this.actionName = actionName;
		this.stateKey = stateKey;
		this.priority = 3;
	}
}
