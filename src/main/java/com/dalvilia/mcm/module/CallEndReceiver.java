/*
 * Handles phone-state broadcasts for PhoneCallModule: when the state extra reads ringing, it looks
 * up TelecomManager's endCall by reflection and invokes it, then marks the owner active, logs an
 * event and raises a notice. Every failure is caught and printed.
 */
package com.dalvilia.mcm.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

final class CallEndReceiver extends BroadcastReceiver {

    private PhoneCallModule owner = null;

    CallEndReceiver(PhoneCallModule owner) {
    	this.owner = owner;
    }
    
    /**
     * TelecomManager needs API 21.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public final void onReceive(Context context, Intent intent){

        try {
            String phoneState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            // If the intent has no extras this throws, and the outer catch ends handling.
            String incomingNumber = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);

            // an incoming call is ended as soon as it rings
            if(phoneState.equalsIgnoreCase("ringing")){
                TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);

                try {
                    // Reflection lookup; if the method is not found or cannot be invoked, the
                    // owner is left unchanged and nothing is logged.
                    Method endCall = telecomManager.getClass().getDeclaredMethod("endCall");
                    endCall.setAccessible(true);
                    endCall.invoke(telecomManager);
                    // The flag, event log and notice follow only a successful invoke.
                    owner.active = true;
                    owner.core.putEventLog("A022");
                    owner.noticeProtect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
