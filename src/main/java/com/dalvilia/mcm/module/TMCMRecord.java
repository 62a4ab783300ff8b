/*
 * Guards against screen recording by keeping a fixed list of package names and running a
 * background check over them whenever protection starts or resumes. The constructor fills the list
 * once; startProtect and resumeProtect both go through checkProcess, which starts a ProcessChecker
 * thread that receives this module. The checking flag is the state shared between the lifecycle
 * methods and checkProcess: it blocks a second thread while one is marked running, and stopProtect
 * and pauseProtect clear it so a later start or resume can launch a new one.
 */
package com.dalvilia.mcm.module;

import android.content.Context;

import com.dalvilia.common.util.LogMsg;
import com.dalvilia.mcm.data.ProcessData;

import java.util.ArrayList;

public class TMCMRecord extends TMCMModule{

	/**
	 * ProcessData entries, one per watched package name; it is filled only in the
	 * constructor and handed to the checker indirectly through this module.
	 */
	ArrayList<ProcessData> processes;

	/**
	 * True from the moment a check thread is started until stopProtect or pauseProtect clears it;
	 * checkProcess reads it to avoid starting duplicate threads.
	 */
	boolean checking = false;
	/**
	 * Reference to the last started check thread; pauseProtect only drops the reference and does
	 * not interrupt or join the thread.
	 */
	private Thread checkThread = null;
	
	protected TMCMRecord(Context con, TMCMCore core, Callback callback, boolean enabled) {
		// Passes module index 15 to the base class, the slot this module is identified by in the
		// core.
		super(15, con, core, callback, enabled);
		
		// Built before any lifecycle call, so the list is complete by the time a check thread can
		// start.
		processes = new ArrayList<>();
		// Each entry wraps one package name; ArrayList keeps duplicates, so adding the same name
		// twice would give two entries.
		processes.add(new ProcessData("com.rsupport.mvagent"));
		processes.add(new ProcessData("com.rsupport.mobizen.sec"));
		processes.add(new ProcessData("com.rsupport.mobizen.lg"));
		processes.add(new ProcessData("com.paintingstudio.screenrecorder.recording.go"));
		processes.add(new ProcessData("com.kimcy929.screenrecorder"));
		processes.add(new ProcessData("com.rec.screen"));
		processes.add(new ProcessData("com.mctech.apps.screenrecorder"));
		processes.add(new ProcessData("com.aes.screenrecorder"));
		processes.add(new ProcessData("com.mobzapp.recme.free"));
		processes.add(new ProcessData("com.irisstudio.screenrecorder"));
		processes.add(new ProcessData("com.nll.screenrecorder"));
		processes.add(new ProcessData("com.nll.screenrecorder.license"));
		processes.add(new ProcessData("com.rivulus.screenrecording"));
		processes.add(new ProcessData("com.hidden.functions"));
		processes.add(new ProcessData("com.hidden.functionspro"));
		processes.add(new ProcessData("com.fantasticdroid.videoscreenrecorder"));
		processes.add(new ProcessData("us.screen.recorder"));
		processes.add(new ProcessData("info.candytoyp.candyst"));
		processes.add(new ProcessData("com.hecorat.screenrecorder.free"));
		processes.add(new ProcessData("info.cassisbbt.snrec.screen"));		
		processes.add(new ProcessData("com.tistory.fallingstar.knoti"));
		processes.add(new ProcessData("com.keerby.screencastpro"));
		processes.add(new ProcessData("com.keerby.screenrecorder"));
		processes.add(new ProcessData("com.kitasoft.screenrec"));
		processes.add(new ProcessData("com.simple.apps.recorder.screen"));
		processes.add(new ProcessData("com.megafonapps.secretvideorecorder"));
		processes.add(new ProcessData("com.blogspot.byterevapps.lollipopscreenrecorder"));
		processes.add(new ProcessData("com.Blackmarlin.ScreenRecorder"));
		processes.add(new ProcessData("com.cum.mediacapture"));
		processes.add(new ProcessData("com.kts.screenrecorder"));
		processes.add(new ProcessData("com.duapps.recorder"));
		processes.add(new ProcessData("com.jakewharton.telecineClone"));
		processes.add(new ProcessData("com.ClickArt.ScreenRecorder"));
		processes.add(new ProcessData("com.VideoAppStore.BackgroundScreenRecorder"));
		processes.add(new ProcessData("com.emotionwave.viscoop"));
		processes.add(new ProcessData("screen.umttt.com.screenshot"));
		processes.add(new ProcessData("com.zaply.screenrecorder.easy"));
		processes.add(new ProcessData("com.yaferrang.display.recorder"));
		processes.add(new ProcessData("com.kiket.scr.screenrecorder"));
		processes.add(new ProcessData("us.capturevideo.screenrecorder"));
		processes.add(new ProcessData("com.lipocodes.screenvideocapturer"));
		processes.add(new ProcessData("com.hecorat.azplugin")); 
		processes.add(new ProcessData("com.SELFIEU.ScreenRecorderVideoForMobile"));
		processes.add(new ProcessData("com.sg0101.app.onetouchscreenrecording"));
		processes.add(new ProcessData("com.vdg.hdscreenrecorder"));
		processes.add(new ProcessData("com.getswizzle.angle"));
		processes.add(new ProcessData("com.zee.techno.apps.screen.recorder.audio.video.no.root"));
		processes.add(new ProcessData("com.vnnewsolutions.screenrecorder"));
		processes.add(new ProcessData("com.sgrsoft.streetgamer"));
		processes.add(new ProcessData("info.dodata.screenrecorder.pro"));
		processes.add(new ProcessData("info.dodata.screenrecorder"));
		processes.add(new ProcessData("rec.screen.recorder.pro.noRoot"));
		processes.add(new ProcessData("com.niceshotapps"));
		processes.add(new ProcessData("us.games.screenrecorder"));
		processes.add(new ProcessData("com.house.apps.screenrecorder"));
		processes.add(new ProcessData("com.ahranta.android.scrd.m"));
		processes.add(new ProcessData("org.appzy.tube"));
		processes.add(new ProcessData("com.altamirasoft.oneshot_android"));
		processes.add(new ProcessData("com.zapporoo.playbackpro"));
		processes.add(new ProcessData("com.seeke.screenrecorder"));
		processes.add(new ProcessData("com.iscreenrecorder.pro"));
		processes.add(new ProcessData("com.screenrecnorootpro"));
		processes.add(new ProcessData("com.mvtrail.screencatcher.pro"));
		processes.add(new ProcessData("uk.org.invisibility.recordable"));
		processes.add(new ProcessData("com.ms.screencast"));
		processes.add(new ProcessData("com.makeez.oneshot"));
		processes.add(new ProcessData("com.aoneapps.onscreen.trial"));
		processes.add(new ProcessData("com.funrary.screenrecorderadfree"));
		processes.add(new ProcessData("com.brianco.screenrecordpro"));
		processes.add(new ProcessData("com.ximisoft.screenrecorderpro"));
		processes.add(new ProcessData("com.wavelabmobile.screenrec"));
		processes.add(new ProcessData("com.screenrecorderzenith"));
		processes.add(new ProcessData("com.locolobster.scrrecpro.scr"));
		processes.add(new ProcessData("screenrecorderpro.kc.creations"));
		processes.add(new ProcessData("screenrecorderpro.pwdesign.mdo"));
		processes.add(new ProcessData("kamil.application.mainApp.simplescreencast"));
		processes.add(new ProcessData("com.callison.screencapturepro"));
		processes.add(new ProcessData("org.truongpq.screenrecorder"));
		processes.add(new ProcessData("com.blk.screenrecorder.pro"));
		processes.add(new ProcessData("com.smart.screen.caster.pro"));
		processes.add(new ProcessData("com.whatitisapps.screenrecorderpro"));
		processes.add(new ProcessData("com.rsupport.gameduck"));
		processes.add(new ProcessData("com.tianxingjian.screenshot"));
		processes.add(new ProcessData("com.nexstreaming.app.kinemasterfree"));
		processes.add(new ProcessData("com.simple.apps.blackbox"));
		processes.add(new ProcessData("com.mdroidapps.soundrecorder"));
		
		// Later entries are added the same way and join the same list; grouping here has no effect
		// on how the list is used.
		processes.add(new ProcessData("com.xvideostudio.videoeditor"));
		processes.add(new ProcessData("com.rimidalv.dictaphone"));
		processes.add(new ProcessData("kr.co.mediaweb.gametube.master"));
		processes.add(new ProcessData("com.camera.secretvideorecorder"));
		processes.add(new ProcessData("com.dena.mirrativ"));
		processes.add(new ProcessData("com.quvideo.xiaoying"));
		processes.add(new ProcessData("com.ezscreenrecorder"));
		processes.add(new ProcessData("com.spectrl.rec"));
	}

	@Override
	protected void startProtect() {
		// The base start runs first so any state it sets up exists before the check thread is
		// launched.
		super.startProtect();
		LogMsg.w("<< START RecordProtect >>");
		// The return value of checkProcess is always 0 and is ignored here.
		checkProcess();
	}

	@Override
	protected void stopProtect() {
		// Logging comes before the base stop, and the flag is cleared afterwards, so a restart
		// after stop is allowed to launch a new thread.
		LogMsg.w("<< STOP RecordProtect >>");
		super.stopProtect();
		checking = false;
	}

	@Override
	protected void resumeProtect() {
		super.resumeProtect();
		// Resuming relaunches the check; if the earlier thread's flag is still set, checkProcess
		// returns without starting another.
		checkProcess();
	}

	@Override
	protected void pauseProtect() {
		super.pauseProtect();
		// Clearing the flag is what lets the next resumeProtect start a fresh thread.
		checking = false;
		if (checkThread != null) {
			// The thread object is only forgotten here; nothing in this class stops it.
			checkThread = null;
		}
	}
	
	/**
	 * Starts the process check thread unless a check is already running.
	 */
	protected int checkProcess() {
		// Example: startProtect then resumeProtect without a pause in between starts only one
		// thread, because the second call sees checking still true.
		if (checking)
			return 0;
		checking = true;
		// The checker gets this module, so it can reach the process list and the checking flag.
		checkThread = new Thread(new ProcessChecker(this));
		checkThread.start();
		return 0;
	}
}
