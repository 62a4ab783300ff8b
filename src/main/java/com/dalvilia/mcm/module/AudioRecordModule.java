/*
 * Detects microphone use by another app and can silence the music stream while doing so. Start and
 * resume replace the polling AudioMicCheckThread, which calls checkMicAvailability each second
 * and, when muted is set, calls muteMusicStream; that stores the previous volume in savedVolume.
 * pauseProtect stops the thread, restores the saved volume if muted, and then stops protection.
 */
package com.dalvilia.mcm.module;

import android.app.Activity;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.dalvilia.common.util.LogMsg;

final class AudioRecordModule extends TMCMModule {

	/**
	 * Recorder used only inside checkMicAvailability; it is released and set back to null on every
	 * call.
	 */
	private AudioRecord recorder = null;
    private int sampleRate = 44100;
    private AudioMicCheckThread micThread = null;
    
    AudioManager audioManager = null;
    
	/**
	 * Music volume saved by muteMusicStream before lowering it to zero; pauseProtect writes it
	 * back.
	 */
	int savedVolume;

	/**
	 * When true, a busy microphone also drops the music volume to zero.
	 */
	boolean muted = false;
	
	protected AudioRecordModule(Context con, TMCMCore core, ModuleCallback callback, boolean enabled) {
    	super(17, con, core, callback, enabled);
	}

	@Override
    protected final void startProtect() {
        super.startProtect();
        
        LogMsg.w("<< START AudioRecode Protect >>");
        restartMicThread();
        
    }

	/**
	 * Stopping the old thread first keeps at most one running loop owned by this module.
	 */
	private void restartMicThread() {
		LogMsg.d("<< stopCheckMicThread >>");
        if ( micThread != null) {
        	micThread.stopRunning();
        	micThread = null;
        }
		micThread = new AudioMicCheckThread(this);
		micThread.start();
	}
	
	public final void stopMicThread() {
		LogMsg.d("<< stopCheckMicThread >>");
		if ( micThread != null) {
        	micThread.stopRunning();
        	micThread = null;
        }
	}

	@Override
	protected final void resumeProtect() {
        super.resumeProtect();
        
        LogMsg.w("<< RESUME AudioRecode Protect >>");
        
        restartMicThread();
	}
	
	/**
	 * Pausing also ends protection, since stopProtect is called at the end.
	 */
	@Override
	protected final void pauseProtect() {
		LogMsg.d("<< stopCheckMicThread >>");
		if ( micThread != null) {
			micThread.stopRunning();
			micThread = null;
		}
		
		// If muting was enabled but the stream was never lowered, audioManager is still null and
		// the exception thrown is caught and printed.
		if(muted) {
			try {
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_PLAY_SOUND);
				int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				LogMsg.w("<< START AudioRecode pauseProtect >> streamVolume : " + streamVolume);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
		// Pause finishes by running stopProtect, so a resume restarts from a stopped base state.
		stopProtect();
    }
	
    @Override
    protected final void stopProtect() {
        stopMicThread();
        super.stopProtect();
    }

	/**
	 * Checks whether the microphone can be opened and start recording. Synchronized, since a
	 * restarted thread may begin while the old one is still in here with the shared recorder.
	 */
	final synchronized boolean checkMicAvailability() {
        boolean available = true;

        // Raises the priority of whichever thread calls this, the polling thread in normal use.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);

        int[] sampleRates = new int[] {8000, 11025, 16000, 22050, 44100};
        int selectedSampleRate = 0;

        // There is no break, so the last supported rate wins: if all five are supported the result
        // is 44100; if only 8000 and 16000 are, it is 16000; if none are, it stays 0.
        for (int rate : sampleRates) {
            if (AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT) > 0) {
                selectedSampleRate = rate;
            }
        }

        // Example: if this query reports an error and the selected rate is 44100, the buffer size
        // falls back to 88200.
        int minSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (minSize == AudioRecord.ERROR || minSize == AudioRecord.ERROR_BAD_VALUE) {
            minSize = selectedSampleRate * 2;
        }

        try {
        	
        	// Any leftover recorder is released before a new one is created.
        	if (recorder != null) {
        		LogMsg.w ("<< validateMicAvailability >> recorder not null : " );
        		recorder.release();
        	}

        	recorder = null;        	
        	recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, selectedSampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_DEFAULT, minSize);

            // A recording state other than stopped after creation counts as unavailable.
            if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED) {
                available = false;
            }

            recorder.startRecording();
            // A recording state other than recording after starting means another source holds
            // the microphone.
            if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                recorder.stop();
                available = false;
            }
            recorder.stop();
                        
        } catch (Exception e) {
            e.printStackTrace();
            // On an exception the current value is returned, so a failure before any state check
            // reports the microphone as available.
            return available;
        } 
        finally {
        	
        	// Runs on every path, so no recorder is left open between polls; the constructor may
        	// have thrown and left none.
        	if (recorder != null) {
        		LogMsg.w("<< validateMicAvailability >> getRecordingState : " + recorder.getRecordingState());
        		recorder.release();
        	}
        	recorder = null;
        }
        	
		return available;
	}

	/**
	 * Takes effect at the next busy-microphone detection; already lowered volume is not changed.
	 */
	public final void setMuted(boolean muted) {
		this.muted = muted;
	}

	/**
	 * Precondition: the module's context must be an Activity. Saves the current music volume when
	 * above zero, so a stream an earlier poll lowered keeps the volume saved then, and sets it to
	 * zero.
	 */
	static void muteMusicStream(AudioRecordModule module) {
		((Activity) module.context).setVolumeControlStream(AudioManager.STREAM_MUSIC);
		module.audioManager = (AudioManager) module.context.getSystemService(Context.AUDIO_SERVICE);
		int volume = module.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		if (volume > 0) module.savedVolume = volume;
		module.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_PLAY_SOUND);
	}
}
