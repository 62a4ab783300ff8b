/*
 * Watches, once a second while the owner's checking flag stays set, for a running app process
 * named in the owner's list. A listed process found marks the owner active with a notice that
 * carries its package name; when none runs any more, the owner is cleared with another notice.
 */
package com.dalvilia.mcm.module;

import android.app.ActivityManager;
import android.content.Context;

import com.dalvilia.common.util.LogMsg;
import com.dalvilia.mcm.data.ProcessData;

import java.util.List;

final class ProcessChecker implements Runnable {

	private TMCMRecord owner;

	ProcessChecker(TMCMRecord owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		while (owner.checking) {
			String packageName = findRunningProcess(owner.context, owner.processes);
			if (packageName != null && !owner.active) {
				LogMsg.w("@@@ Record process -> " + packageName);
				owner.active = true;
				owner.noticeProtect(null, packageName, null, null, 0);
			} else if (packageName == null && owner.active) {
				owner.active = false;
				owner.noticeProtect();
			}
			try {
				Thread.sleep(1000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the first running app process, its name cut at ':', that the list names, or null
	 * when none runs.
	 */
	static String findRunningProcess(Context context, List<ProcessData> processes) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
		if (procInfos == null) return null;
		for (ActivityManager.RunningAppProcessInfo procInfo : procInfos) {
			String packageName = procInfo.processName.split(":")[0];
			for (ProcessData p : processes) {
				if (packageName.equals(p.getProcessName())) return packageName;
			}
		}
		return null;
	}
}
