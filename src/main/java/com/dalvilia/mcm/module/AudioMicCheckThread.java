/*
 * Polls once per second, while running is true, whether the microphone can be opened, and reports
 * when it cannot. On a busy microphone it sets the owner's active flag, raises a notice,
 * optionally mutes the music stream and logs an event; the flag is cleared after each sleep.
 */
package com.dalvilia.mcm.module;

import com.dalvilia.common.util.LogMsg;

final class AudioMicCheckThread extends Thread {

	private volatile boolean running = true;	
    private AudioRecordModule owner;

	AudioMicCheckThread(AudioRecordModule owner) {
		this.owner = owner;
	}

	/**
	 * Only ends the loop after the current pass and sleep finish; the thread is not interrupted.
	 */
	final void stopRunning() {
		this.running= false;
	}

	@Override
    public final void run() {
        
        while(running){
            // the microphone cannot be opened while another app is recording
            boolean isUseMic = owner.checkMicAvailability();
            LogMsg.d("isUseMic : " + isUseMic + ", mStatus : " + owner.active);
        	// Example: with the microphone busy for three seconds, active is cleared after every
        	// sleep, so the notice and event log repeat roughly once per pass.
        	if (!owner.active && !isUseMic) {
        		LogMsg.w("@@@ Audio Recode notice @@@ isAudioVolumZero : " + owner.muted);

				owner.active = true;
				owner.noticeProtect();
				// Muting needs the owner's context to be an Activity, as muteMusicStream casts it.
				if(owner.muted) {
					AudioRecordModule.muteMusicStream(owner);
				}
				if (owner.logEnabled) {
					try {
						// Up to three attempts; a result of 0 ends them early.
						for (int i = 0; i < 3; i++) {
							if (owner.core.putEventLog("A019") == 0)
								break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			try {
				Thread.sleep(1000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

	        // Resetting active here lets the next pass report again if the microphone is still
	        // busy.
	        owner.active = false;
        }
    }
}
