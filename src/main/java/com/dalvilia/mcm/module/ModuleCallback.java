/*
 * Forwards module notices to the core: it logs the protection name and index, then hands the
 * index, log flag and message to the core's handleCatch.
 */
package com.dalvilia.mcm.module;

import com.dalvilia.common.util.LogMsg;

final class ModuleCallback implements TMCMModule.Callback {

	private TMCMCore core;

	@Override
	public final void noticeProtect(int protectIdx, boolean logEnabled, String title, String logMsg, String code, String keyword, long delay) {
		// protectIdx must be a valid index into TMCMCore.MODULE_NAMES.
		LogMsg.d("[noticeProtect >> "
						+ TMCMCore.MODULE_NAMES[protectIdx] + "("
						+ protectIdx + ")]: " + logEnabled);
		// Title, code, keyword and delay are not passed on.
		this.core.handleCatch(protectIdx, logEnabled, logMsg);
	}

	ModuleCallback(TMCMCore core) {
		this.core = core;
	}
}
