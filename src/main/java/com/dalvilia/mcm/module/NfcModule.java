/*
 * Reports NFC switched on. The adapter state is read at start and again on each adapter state
 * broadcast.
 */
package com.dalvilia.mcm.module;

import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;

final class NfcModule extends ReceiverModule {

	protected NfcModule(Context context, TMCMCore core, ModuleCallback callback, boolean enabled) {
		super(7, "android.nfc.action.ADAPTER_STATE_CHANGED", context, core, callback, enabled);
	}

	@Override
	final void onBroadcast(Intent intent) {
		NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
		updateActive(adapter != null && adapter.isEnabled());
	}
}
