package com.dalvilia.mcm.module;

import android.os.Handler;
import android.os.Message;

/**
 * Main-loop handler for the core: message 3000 carries a Boolean background flag, stores it on the
 * core and passes it to the module in slot 14.
 */
final class ModuleHandler extends Handler
{

	private TMCMCore core;
	
	
	ModuleHandler(TMCMCore core)
	{
		this.core = core;
	}

	@SuppressWarnings("null")
	@Override
    public final void handleMessage(Message msg)
    {
        if (msg.what == 3000)  {
        	
        	// obj must be a non-null Boolean; a null value fails when unboxed.
        	boolean isBackGround = (Boolean) msg.obj;
        	this.core.mIsBackGround = isBackGround;           	
            // The slot must hold an object that is also a ScreenshotListener, or the cast fails.
            if (this.core.modules[14] != null) {
                ((ScreenshotListener) this.core.modules[14]).setBackGround(this.core.mIsBackGround);
            }
        } 
    }
	
}
