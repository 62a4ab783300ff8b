/*
 * Reports NFC switched on. The adapter state is read at start and again on each adapter state
 * broadcast.
 */
package com.dalvilia.mcm.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;

final class NfcModule extends TMCMModule {

	private BroadcastReceiver receiver = null;

	protected NfcModule(Context context, TMCMCore core, ModuleCallback callback, boolean enabled) {
		super(7, context, core, callback, enabled);
	}

	@Override
	protected final void startProtect() {
		super.startProtect();
		if (receiver == null) {
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					updateNfcState();
				}
			};
			context.registerReceiver(receiver, new IntentFilter("android.nfc.action.ADAPTER_STATE_CHANGED"));
		}
		updateNfcState();
	}

	@Override
	protected final void stopProtect() {
		if (receiver != null) {
			context.unregisterReceiver(receiver);
		}
		receiver = null;
		super.stopProtect();
	}

	private void updateNfcState() {
		NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
		updateActive(adapter != null && adapter.isEnabled());
	}
}
