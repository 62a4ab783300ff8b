/*
 * Marks the SMS module active and writes event log A021 whenever an incoming-SMS broadcast
 * arrives.
 */
package com.dalvilia.mcm.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalvilia.common.util.LogMsg;

final class SmsReceiver extends BroadcastReceiver  {
    private SmsModule module;
    
    SmsReceiver(SmsModule module) {
    	this.module = module;
    }

    /*-------------------------------------------------------------------------------------------*/
    /*	Sms Receiver																			 */
    /*-------------------------------------------------------------------------------------------*/
    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        LogMsg.d("Sms action -> " + action);
        // The match ignores case, and any other action is only logged. Nothing here clears active
        // or calls noticeProtect, and the log is written once whatever logEnabled holds.
        if (action.equalsIgnoreCase("android.provider.Telephony.SMS_RECEIVED")) {
            module.active = true;
            module.core.putEventLog("A021");
        }
    }
}
