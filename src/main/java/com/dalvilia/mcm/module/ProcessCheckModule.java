/*
 * Reports a running remote-support agent, from the same names that TMCMCore.setBackGround looks
 * for. It checks on start and on resume.
 */
package com.dalvilia.mcm.module;

import android.content.Context;

import com.dalvilia.mcm.data.ProcessData;

import java.util.ArrayList;

final class ProcessCheckModule extends TMCMModule {

	/**
	 * Compared by exact equality with each running process name cut at ':', so
	 * com.rsupport.rs.activity.sf:remote matches its entry but a longer package name does not.
	 */
	private static final String[] AGENTS = {
			"com.rsupport.rs.activity.rsupport",
			"com.rsupport.rs.activity.rsupport.sec",
			"com.rsupport.rs.helper.rsupport",
			"com.rsupport.rs.activity.sf",
			"com.rsupport.rs.activity.sf.sec",
			"com.ahranta.android.arc.samsungfire.integration.samsung",
			"com.ahranta.android.arc.samsungfire",
			"com.ahranta.android.arc.core.lg",
			"com.ahranta.android.arc.core.pantech.m1",
			"com.ahranta.android.arc.core.pantech.m2",
			"com.ahranta.android.arc.core.pantech.m3"
	};

	private ArrayList<ProcessData> processes = new ArrayList<>();

	protected ProcessCheckModule(Context context, TMCMCore core, ModuleCallback callback, boolean enabled) {
		super(12, context, core, callback, enabled);
		for (String agent : AGENTS) {
			processes.add(new ProcessData(agent));
		}
	}

	@Override
	protected final void startProtect() {
		super.startProtect();
		// findRunningProcess gives the first listed agent found, or null, so the module is active
		// only while one of these agents is found running.
		updateActive(ProcessChecker.findRunningProcess(context, processes) != null);
	}

	@Override
	protected final void resumeProtect() {
		super.resumeProtect();
		updateActive(ProcessChecker.findRunningProcess(context, processes) != null);
	}

	/**
	 * 105 while an agent runs, 0 otherwise.
	 */
	final int getCheckResult() {
		// Reads the flag left by the last start or resume check without checking again: an agent
		// found at start gives 105 until a resume finds none.
		return active ? 105 : 0;
	}
}
