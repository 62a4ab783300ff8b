/*
 * One process name that a check looks for.
 */
package com.dalvilia.mcm.data;

public class ProcessData {

	private String processName;

	public ProcessData(String processName) {
		this.processName = processName;
	}

	public String getProcessName() {
		return processName;
	}
}
