/*
 * Reports a second display, such as a Miracast screen: any display beyond the default one. A
 * display listener rechecks whenever a display is added, removed or changed.
 */
package com.dalvilia.mcm.module;

import android.content.Context;
import android.hardware.display.DisplayManager;

final class MiracastModule extends TMCMModule {

	private DisplayManager displayManager;
	private DisplayManager.DisplayListener listener = null;

	protected MiracastModule(Context context, TMCMCore core, ModuleCallback callback, boolean enabled) {
		super(4, context, core, callback, enabled);
		displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
	}

	@Override
	protected final void startProtect() {
		super.startProtect();
		if (listener == null) {
			listener = new DisplayManager.DisplayListener() {
				@Override
				public void onDisplayAdded(int displayId) {
					updateDisplayState();
				}

				@Override
				public void onDisplayRemoved(int displayId) {
					updateDisplayState();
				}

				@Override
				public void onDisplayChanged(int displayId) {
					updateDisplayState();
				}
			};
			displayManager.registerDisplayListener(listener, null);
		}
		updateDisplayState();
	}

	@Override
	protected final void stopProtect() {
		if (listener != null) {
			displayManager.unregisterDisplayListener(listener);
		}
		listener = null;
		super.stopProtect();
	}

	private void updateDisplayState() {
		updateActive(displayManager.getDisplays().length > 1);
	}
}
