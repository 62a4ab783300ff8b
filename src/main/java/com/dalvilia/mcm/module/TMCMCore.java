/*
 * Runs a device-protection lifecycle. It builds detection modules into a fixed array indexed by
 * module number, then starts, pauses, resumes and stops them as a group. It turns their detections
 * into integer status codes that it sends out as broadcasts. Callers must call initProtect first,
 * then setProtect for each wanted module, then start; after that, pause, resume, checkProtect and
 * stop move between states, and finalProtect tears everything down. Detections reach handleCatch
 * through the shared ModuleCallback. Lower module numbers take priority when several detections
 * are active at once.
 */
package com.dalvilia.mcm.module;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.dalvilia.common.shell.Shell;
import com.dalvilia.common.util.LisenceSet;
import com.dalvilia.common.util.LogMsg;
import com.dalvilia.common.util.DalviliaUtil;
import com.dalvilia.common.util.TimeUtil;
import com.dalvilia.mcm.data.ProcessData;
import com.dalvilia.mcm.define.TMCMDefine;
import com.dalvilia.tmas.TMASCore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.SortedMap;
import java.util.TreeMap;

/** MCM Core module. 
 * Developer can start the protection using this TMCMCore API. 
 */
public class TMCMCore extends LisenceSet implements TMCMDefine
{    
	/**
	 * ERR_INIT doubles as the error code returned by initProtect. STATE_PAUSE is the running state
	 * set by start; mIsPaused separately marks whether the running protection is currently paused.
	 */
	private final int    ERR_INIT = -100;
    private final int    STATE_INIT = 1;
    private final int    STATE_START = 2;
    private final int    STATE_PAUSE = 3;
    private final int    STATE_STOP = 4;
    
    Context         mContext = null;
    /**
     * Moves through ERR_INIT, then STATE_INIT (initProtect), then STATE_START (applyModule), then
     * STATE_PAUSE (start), then STATE_STOP (stop). It can also hold -107 when timeUtil reports
     * expiry during initProtect.
     */
    private int     mState = ERR_INIT;
    private boolean mIsPaused = false;
    private boolean mIsFinalized = false;

    private final int                 MODULE_MIN = 1;
    private final int              	  MODULE_MAX = 21;
    /**
     * Slots 1 to 20 hold the module built for that number; slot 0 is never filled. Every loop over
     * the array starts at 1 and stops before MODULE_MAX.
     */
    TMCMModule[]           	   		modules = new TMCMModule[MODULE_MAX];

    /**
     * Holds the detection type currently reported to listeners, or 0 when none. handleCatch only
     * replaces it with a lower number, so the lowest active type wins.
     */
    private int             mCatchType = 0;
    private ModuleCallback  mCbMessage;
    
    private boolean mIsLogoImageSet = false;
    private String mLogoImagePath = null;
    private String mLanguage = "KO";
    /**
     * When true, start neither clears FLAG_SECURE nor attaches the screenshot listener at the end,
     * and pause may keep modules running. It is set by start for a Service context, by
     * setBackGround, and by ExeptionAppCheckThread.
     */
    boolean mIsBackGround = false;
    /**
     * Shared with ExeptionAppCheckThread: setBackGround fills the list and then waits on
     * isThreadWaiting, and the thread clears that flag when it finishes.
     */
    ArrayList<ProcessData> processDataList;
    volatile boolean isThreadWaiting = true;
	private boolean mTmasInputFlag = false;

    private TMASCore mTmasCore = null;

    boolean mIsRemoteControl = false;
    
    /**
     * mCurrentPackage and mPreviousPackage hold the last two top packages seen by
     * captureScreenCheck; resume resets them and sets mIsFirstScreenCheck so the next check starts
     * over.
     */
    private String mCurrentPackage = "";
    private String mPreviousPackage = "";
    private boolean mIsScreenException = false;
    boolean mIsFirstScreenCheck = true;
    private String mTopScreenPackageName = "";

    private boolean	mIsCaptureChecked = false;

    /**
     * logPolicyKeyList names the policy keys, and logPolicyMap maps each key to a Boolean handed
     * to the matching module's constructor in applyModule.
     */
    private ArrayList<String> logPolicyKeyList = new ArrayList<>();
    private HashMap logPolicyMap = new HashMap();
 	/**
 	 * Host packages for which resume and pause attach and detach the screenshot listener to and
 	 * from mContext.
 	 */
 	private String[] listedPackages = {
 				"com.project.mcmtestapp", 
 				"com.dalvilia.mcm.sample",
 				"sfmi.android.smart.asbizmobile",
 				"com.b2b.app.bootes",
 				"sfmi.android.smart.sfandroidmarket",
 				"sfmi.android.smart.sfbizmobile",
 				"sfmi.android.media.eSignViewer",
 				"sfmi.android.media.eSignOZViewer"
 			}; 
 	private boolean mIsValidPackage = false;
 	
 	private TimeUtil timeUtil;
    private boolean mIsAudioVolumeZero = false;

    private BroadcastReceiver mRemoteControlReceiver = null;

    /**
     * Names in module-number order, so MODULE_NAMES[5] is "USB" for module 5; index 0 is empty to
     * keep that alignment.
     */
    static String[] MODULE_NAMES = { "", "ROOTING", "EMULATOR", "HDMI", "MIRACAST", "USB", "BLUETOOTH", "NFC", "DATANET",
            "TETHERING", "WIFI", "GPS", "PROCESS", "REMOTE", "SHORTKEY", "RECORD", "USB_DEBUG", "AUDIO_RECODE", "CALL",
            "HOME_KEY", "SMS" };

    private ModuleHandler mCoreHandler = new ModuleHandler(this);
   
 	
 	/**
 	 * MCMCore를 생성 합니다.
 	 */
    public TMCMCore()
    {

    }
    
    /**
     * Asks ActivityManager for a single running task and returns its top activity's class name. It
     * needs mContext from initProtect. get(0) throws if the returned list is empty.
     */
    public String getTopActivityClassName() {

		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);

		ComponentName componentName = taskInfo.get(0).topActivity;

		String packageName = componentName.getPackageName();
		String className = componentName.getClassName();
		LogMsg.e("package:["+packageName+"], class:["+className+"]");


		return className;
	}
    
    public int initProtect(Context ctx)
    {
        return initProtect(ctx,null);  
    }
    
    public int initProtect( Context ctx, String strAppCode )
    {
        // Takes the first two characters of the default locale, for example "ko_KR" gives "ko",
        // which the full initProtect then checks case-insensitively.
        String lang = Locale.getDefault().toString().substring(0, 2);

        return  initProtect( ctx, lang, null, strAppCode, false );
    }
    
    /**
     * Returns the new state: ERR_INIT for a null context, -107 when timeUtil reports expiry,
     * otherwise STATE_INIT. Any previous session is torn down first, so calling this again
     * discards all built modules.
     */
    public int initProtect( Context ctx, String lang, String appname, String strAppCode, boolean isSetLogoImage )
    {
        if(functionAvailable_MCMTime()){
	        if ( checkTimeOut() == true ) {
				return -107;
	        }
        }
        
        // Clears modules, callback and context from any earlier session, so modules from an older
        // context are stopped and never reused.
        finalProtect();
    	
        timeUtil = new TimeUtil(ctx);
        
        mContext = ctx;
        
        if ( null == mContext )
        {
            LogMsg.e("[ERR_INIT(-100)] : Init Fail");
            mState = ERR_INIT;
        }else if( timeUtil.isTimeOut() ){
        	LogMsg.e("[ERR_TIMEOUT(-107)] : Timeout Expired");
        	mState = -107;
         
        }else {
        	// Any language other than JA, EN or KO falls back to "EN", so "fr" becomes "EN". An
        	// accepted value is stored as passed, so "ko" stays lowercase.
        	if (!lang.equalsIgnoreCase("JA") 
                    && !lang.equalsIgnoreCase("EN")
                    && !lang.equalsIgnoreCase("KO")){
                lang = "EN";
            }
            
            mLanguage = lang;
            mIsLogoImageSet = isSetLogoImage;
            mState = STATE_INIT;
            
            // The key list must be filled before the map, because initLogPolicyMap iterates that
            // list to set every policy to false.
            initLogPolicyKeyList();
            initLogPolicyMap();
            
            IntentFilter remoteFilter = new IntentFilter();
            remoteFilter.addAction("com.ahranta.android.arc.ACTION_MOBILE_HELPER_START_REMOTE_CONTROL");
            remoteFilter.addAction("com.ahranta.android.arc.ACTION_MOBILE_HELPER_END_REMOTE_CONTROL");
            mRemoteControlReceiver = new SamsungBroadcastReceiver();
            mContext.registerReceiver(mRemoteControlReceiver, remoteFilter);
        }
        
        return mState;
    }
    

    public void setLogoImagePath( String strImagePath )
    {
        LogMsg.d("setLogoImagePath : ["+strImagePath+"]");
        
        mIsLogoImageSet = true;
        mLogoImagePath = strImagePath;
    }
    
    public void setTMASCore( TMASCore tmasCore )
    {
    	mTmasCore = tmasCore;
    }
    
    public TMASCore getTmasCore()
    {
        return mTmasCore;
    }
    
    /**
     * Passes the number straight to applyModule. A number with no matching case still moves the
     * state to STATE_START while building nothing.
     */
    public int setProtect(int moduleIdx)
    {
        return applyModule(moduleIdx);
    }

    /**
     * Maps a module name to its number. With enable false, or an unknown name, handle stays 0 and
     * the current state is returned unchanged. "PROCESS_CHECK", "REMOTE_CHECK", "CAPTURE_KEY" and
     * similar names map to 12, 13, 14 and so on.
     */
    public int setProtect(String strModuleName, boolean enable)
    {
        int handle = 0;

        if      ( 0 == strModuleName.compareToIgnoreCase("ROOTING") && enable )         handle = 1;
        else if ( 0 == strModuleName.compareToIgnoreCase("EMULATOR") && enable )        handle = 2;
        else if ( 0 == strModuleName.compareToIgnoreCase("HDMI") && enable )            handle = 3;
        else if ( 0 == strModuleName.compareToIgnoreCase("MIRACAST") && enable )        handle = 4;
        else if ( 0 == strModuleName.compareToIgnoreCase("USB") && enable )             handle = 5;
        else if ( 0 == strModuleName.compareToIgnoreCase("BLUETOOTH") && enable )       handle = 6;
        else if ( 0 == strModuleName.compareToIgnoreCase("NFC") && enable )             handle = 7;
        else if ( 0 == strModuleName.compareToIgnoreCase("DATANET") && enable )         handle = 8;
        else if ( 0 == strModuleName.compareToIgnoreCase("TETHERING") && enable )       handle = 9;
        else if ( 0 == strModuleName.compareToIgnoreCase("WIFI") && enable )            handle = 10;
        else if ( 0 == strModuleName.compareToIgnoreCase("GPS") && enable )             handle = 11;
        else if ( 0 == strModuleName.compareToIgnoreCase("PROCESS_CHECK") && enable )   handle = 12;
        else if ( 0 == strModuleName.compareToIgnoreCase("REMOTE_CHECK") && enable )    handle = 13;
        else if ( 0 == strModuleName.compareToIgnoreCase("CAPTURE_KEY") && enable )     handle = 14;
        else if ( 0 == strModuleName.compareToIgnoreCase("RECORD_CHECK") && enable )    handle = 15;
        else if ( 0 == strModuleName.compareToIgnoreCase("AUDIO_RECORD_CHECK") && enable )    handle = 17;
        else if ( 0 == strModuleName.compareToIgnoreCase("CALL") && enable )    handle = 18;
        else if ( 0 == strModuleName.compareToIgnoreCase("HOME_KEY") && enable )    handle = 19;
		else if( 0 == strModuleName.compareToIgnoreCase("SMS") && enable ) 		handle = 20;
        else if ( 0 == strModuleName.compareToIgnoreCase("PROCESS_CHECK_CAPTURE_KEY") && enable )
        {
            // Applies 12, 13 and 14 in order. The && chain stops at the first call that does not
            // return STATE_START, so later modules are then not built.
            if ( STATE_START == applyModule(12) &&
            	 STATE_START == applyModule(13) &&
            	 STATE_START == applyModule(14) )
			{
                handle = 21;
                mState = STATE_START;
            }
        }
        else if ( 0 == strModuleName.compareToIgnoreCase("ALL") && enable )
        {
            // Applies every module except 16 in number order, stopping at the first one that does
            // not return STATE_START.
            if ( STATE_START == applyModule(1) &&
                 STATE_START == applyModule(2) &&
                 STATE_START == applyModule(3) &&
                 STATE_START == applyModule(4) &&
                 STATE_START == applyModule(5) &&
                 STATE_START == applyModule(6) &&
                 STATE_START == applyModule(7) &&
                 STATE_START == applyModule(8) &&
                 STATE_START == applyModule(9) &&
                 STATE_START == applyModule(10) &&
                 STATE_START == applyModule(11) &&
                 STATE_START == applyModule(12) &&
                 STATE_START == applyModule(13) &&
                 STATE_START == applyModule(14) &&
                 STATE_START == applyModule(15) &&
                 STATE_START == applyModule(17) &&
                 STATE_START == applyModule(18)&&
                 STATE_START == applyModule(19)&&
                 STATE_START == applyModule(20))
            {
                handle = 21;
                mState = STATE_START;
            }
        }

        // Handle 21 marks a group request that was already applied, and 0 marks nothing to do;
        // only single modules 1 to 20 are applied here.
        if (handle > 0 && handle <= 20 )
			mState = applyModule(handle);

        return mState;
    }

    /**
     * Builds the module for the given number only in STATE_INIT or STATE_START; in any other state
     * it returns the state without building. A new instance takes the slot, and all modules share
     * one ModuleCallback created on first use.
     */
    private int applyModule(int handle)
    {
        if ( STATE_INIT == mState || STATE_START == mState )
        {            
            LogMsg.i("setProtect - CMD:["+handle+"]");

            if( null == mCbMessage )
            	mCbMessage = new ModuleCallback(this);

            // The state is set before construction, so the returned STATE_START is what the group
            // requests in setProtect compare against.
            mState = STATE_START;
            switch ( handle )
            {
            case 1:
            	modules[1] =
                            new RootingModule(mContext, TMCMCore.this, mCbMessage, (Boolean)logPolicyMap.get("LP300") );
                break;
            case 2:
            	modules[2] =
            					new EmulatorModule(mContext, TMCMCore.this, mCbMessage, (Boolean)logPolicyMap.get("LP301") );
                
                break;
            case 3:
            	modules[3] =
    						new HdmiModule(mContext, TMCMCore.this, mCbMessage, (Boolean)logPolicyMap.get("LP302") );
                break;
            case 4:
            	modules[4] =
     						new MiracastModule(mContext, TMCMCore.this, mCbMessage, (Boolean)logPolicyMap.get("LP303") );
                break;
            case 5:
            	modules[5] =
      						new UsbModule(mContext, TMCMCore.this, mCbMessage, (Boolean)logPolicyMap.get("LP304") );
                	break;
            case 6:
            	modules[6] =
       						new BluetoothModule(mContext, TMCMCore.this, mCbMessage, (Boolean)logPolicyMap.get("LP305") );
                break;
            case 7:
            	modules[7] =
        						new NfcModule(mContext, TMCMCore.this, mCbMessage, (Boolean)logPolicyMap.get("LP306") );
                break;
            case 8:
            	modules[8] =
   							new DataNetModule(mContext, TMCMCore.this, mCbMessage, (Boolean)logPolicyMap.get("LP307") );
                
                break;
            case 9:
            	modules[9] =
						new TetheringModule(mContext, TMCMCore.this, mCbMessage, (Boolean)logPolicyMap.get("LP308") );
                break;
            case 10:
            	modules[10] =
						new WifiModule(mContext, TMCMCore.this, mCbMessage, (Boolean)logPolicyMap.get("LP309") );
                break;
            case 11:
            	modules[11] =
						new GpsModule(mContext, TMCMCore.this, mCbMessage, (Boolean)logPolicyMap.get("LP310") );
                break;
            case 12:
            	modules[12] =
						new ProcessCheckModule(mContext, TMCMCore.this, mCbMessage, (Boolean)logPolicyMap.get("LP311") );
                break;
            case 13:
            	modules[13] =
						new RemoteCheckModule(mContext, TMCMCore.this, mCbMessage, (Boolean)logPolicyMap.get("LP312") );
                break;
            case 14:
            	modules[14] =
						new ScreenshotListener(mContext, TMCMCore.this, mCbMessage, (Boolean)logPolicyMap.get("LP313") );
                break;
            case 15:
            	modules[15] =
						new TMCMRecord(mContext, TMCMCore.this, mCbMessage, (Boolean)logPolicyMap.get("LP317") );
                break;
            case 16:
            	modules[16] =
						new TMCMUsbDebug(mContext, TMCMCore.this, mCbMessage, (Boolean)logPolicyMap.get("LP315") );
                break;
            case 17:
            	modules[17] =
						new AudioRecordModule(mContext, TMCMCore.this, mCbMessage, (Boolean)logPolicyMap.get("LP318") );
                ((AudioRecordModule)modules[17]).setMuted(mIsAudioVolumeZero);
                break;
            case 18:
            	modules[18] =
						new PhoneCallModule(mContext, TMCMCore.this, mCbMessage, (Boolean)logPolicyMap.get("LP319") );
                break;
            case 19:
            	modules[19] =
						new HomeKeyModule(mContext, TMCMCore.this, mCbMessage, (Boolean)logPolicyMap.get("LP320") );
                break;
            case 20:
            	modules[20] =
						new SmsModule(mContext, TMCMCore.this, mCbMessage, (Boolean)logPolicyMap.get("LP320") );
                break;
            }
        }

        return mState;
    }

    /**
     * Returns -108 when the package check fails. Otherwise it starts every built module from
     * STATE_START or STATE_STOP, enters the running state and reports any detection already
     * present. Calling it again while running only reattaches the screenshot listener to the given
     * activity.
     */
    public int start(Context context)
    {
    	// only the licensed package names may start the protection
    	if(functionAvailable_MCMPackage()){
	    	boolean isValid = false;
			// Checks up to 30 entries of licensePackages against the caller's package.
			// mIsValidPackage ends true only when a match stops the loop.
			for (int i = 0; i < 30; i++) {
				String s = licensePackages[i];
				if (context.getPackageName().equals(s)) {
					Log.e("DEBUG","[NORTHWIND] package name is valid");
					mIsValidPackage = true;
					isValid = true;
		         	break;
				}
				mIsValidPackage = false;
			}
			if(!isValid)
				return -108;
    	}
    
        if(functionAvailable_MCMTime()){
	        if ( checkTimeOut() == true ) {
				return -107;
	        }
        }

        Log.d("NORTHWIND","---- coreStart start ----------");

        if ( mContext instanceof Service )
        {
            Log.d("NORTHWIND","---- mIsBackGround change true ----------");
            mIsBackGround = true;
        }

        // From STATE_INIT, with no modules applied, nothing starts and the state is returned
        // unchanged.
        if ( STATE_START == mState || STATE_STOP == mState )
        {
            for( int i = 1; i < MODULE_MAX; ++i )
            {
                if(null != modules[i])
                {
                    modules[i].startProtect();
                    if(i == 14 && context instanceof Activity)
                        ((ScreenshotListener)modules[14]).attachActivity((Activity)context);
                }
            }
            
            // With no screenshot module in a foreground activity, FLAG_SECURE is cleared on API 18
            // and later, so the window can again be captured.
            if(!mIsBackGround && (modules[14] == null)) {
				if (mContext != null && context instanceof Activity){
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
						((Activity)context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
					
				}
            }

            mState = STATE_PAUSE;
            mIsPaused = false;

            LogMsg.w(System.identityHashCode(this)+" STATE_START");

            // Passes the first detecting module's type to handleCatch. Because the state is
            // already STATE_PAUSE and not paused, the detection is reported immediately.
            int nType = checkStatus();
            if ( 0 != nType )
            {
                handleCatch( nType, true, null );
            }
        }

		if(!mIsBackGround && context instanceof Activity && ((modules[14]) != null)) {
			((ScreenshotListener)modules[14]).attachActivity((Activity)context);
		}


        Log.i("NORTHWIND","----------------------------");
        return mState;
    }


    /**
     * Returns false here, so the -107 returns guarded by it in initProtect and start are not
     * taken.
     */
    @SuppressLint("SimpleDateFormat")
	public boolean checkTimeOut() {
		return false;
	}
  
    /**
     * Only acts in the running state, whether paused or not. It stops every module and sets
     * STATE_STOP, from which start can restart the same modules.
     */
    public int stop()
    {
        if(STATE_PAUSE == mState)
        {
            for( int i = 1; i < MODULE_MAX; ++i )
            {
                if(null != modules[i])
                    modules[i].stopProtect();
            }
            
            mState = STATE_STOP;
            mIsPaused  = false;
            LogMsg.w("STATE_STOP");
        }
        
        return mState;
    }
    
    public int setProtectOption(int module, int command)
    {
    	return setProtectOption( module, command, null, null );
    }

    /**
     * Returns -300 unless module 10 is built and the command is 200 or 201. Otherwise it returns
     * the WifiModule result; command 201 also passes the two URL strings.
     */
    public int setProtectOption( int module, int command, String strUrl, String strUrlSub )
    {
        int ret = -300;
        
        switch ( module ) 
        {
            case 10:
                if(null != modules[10] )
                {
                    WifiModule wifiModule = (WifiModule)modules[10];
                
                    switch (command)
                    {
                        case 200:
                            ret = wifiModule.enableCheck(command);
                            break;

                        case 201:
                            ret = wifiModule.addEntry(command, strUrl , strUrlSub );
                            break;
                    }
                }
                break;
        }    

        return ret;
    }

    /**
     * Only acts when running and paused. Module 18 is started again because pause stopped it;
     * every other module, including 19 which pause skipped, is resumed.
     */
    public void resume(Context ctx)
    {
        Log.d("NORTHWIND","---------coreResume start---------");
        if ( STATE_PAUSE == mState && true == mIsPaused )
        {
            for( int i = 1; i < MODULE_MAX; ++i )
            {
                if(null != modules[i])
                {
                    if(i == 18)
                        modules[i].startProtect();
                    else
                        modules[i].resumeProtect();
                    
					if(isListedApp() && i == 14 && (mContext instanceof Activity))
						((ScreenshotListener)modules[14]).attachActivity((Activity)mContext);
				
                }
            }

			mState = STATE_PAUSE;
            mIsPaused = false;

            LogMsg.w("STATE_RESUME");
            
            // Broadcasts only when the detected type differs from what was reported before the
            // pause. For example, USB (5) still detected after resume leaves mCatchType at 5 and
            // sends nothing.
            int nType = checkStatus();
            if ( mCatchType != nType )
            {
                mCatchType = nType;
                notifyType(mCatchType, null);
            }
            mCurrentPackage = "";
            mPreviousPackage = "";
            mIsFirstScreenCheck = true;
        }
    }

	/**
	 * Returns false when mContext is null; otherwise true only if the host package equals one of
	 * listedPackages.
	 */
	private boolean isListedApp() {
    	Log.i("NORTHWIND", "---- isListedApp start ----");
    	boolean result = false;
		for (String pa : listedPackages) {
			if (mContext == null) {
				Log.e("NORTHWIND","mContext is null");
				break;
			} else {
				if(TextUtils.equals(mContext.getPackageName(), pa)) {
					result = true;
					break;
				}
			}

		}
		Log.i("NORTHWIND", "---- isListedApp result : "+ result);

		return result;

	}

	/**
	 * Only acts when running and not yet paused. The PauseCheckRunnable thread is started whether
	 * or not modules were paused.
	 */
	public void pause()
    {
		Log.d("NORTHWIND","---- corePause start ----");
        LogMsg.i("corePause start mState : "+mState+" , mIsPause : " + mIsPaused );
        if ( STATE_PAUSE == mState && !mIsPaused )
        {
            boolean b = true;
            // In the background with a screenshot module, modules keep running when the top app is
            // in that module's package list. mIsPaused then stays false, so resume will not act.
            if(modules[14] != null){
                if(mIsBackGround && isTopActivityInList())
                    b = false; // 화면이미지 캡쳐 스크립트 처리
            } else {
                LogMsg.i("tmcmShortKey null : ");
            }
			if(b) {
				for (int i = 1; i < MODULE_MAX; ++i) {
					if (null != modules[i]){
                        // Module 18 is stopped rather than paused, matching the startProtect in
                        // resume. Module 19 keeps running, and module 17 also has its microphone
                        // thread stopped.
                        if(i == 18)
                            modules[i].stopProtect();
                        else if(i == 19)
                            continue;
                        else {
                            modules[i].pauseProtect();
                            if (17 == i) ((AudioRecordModule) modules[17]).stopMicThread();
                        }
                    }
                    // A listed host's activity loses the secure flag; a Service has no window.
                    if( isListedApp() && i == 14 && modules[14] != null && mContext instanceof Activity){
						((ScreenshotListener) modules[14]).detachActivity((Activity) mContext);
					}
				}

				mIsPaused = true;
			}
			Thread thread = new Thread(new PauseCheckRunnable(this));
			thread.start();


        }
    }
    
    /**
     * Makes two rounds, each after a 300 ms sleep, so it blocks the calling thread for at least
     * 600 ms. Only the second round decides the result.
     */
    @SuppressLint("NewApi") private boolean isTopActivityInList() {
        ActivityManager am = null;
        boolean isTopActivity = false;
        for(int i = 0; i < 2 ; i++) {
        	try {
                Thread.sleep(300);
        		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
        			UsageStatsManager usageStatsManager = (UsageStatsManager)mContext.getSystemService(Context.USAGE_STATS_SERVICE);
        			long currentTime = System.currentTimeMillis();
        			// We get usage stats for the last 2 seconds
        			List<UsageStats> stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, currentTime - 1000*2, currentTime);
        			if (stats != null) {
        				SortedMap<Long, UsageStats> runningTask = new TreeMap<Long, UsageStats>();
        				for (UsageStats usageStats : stats) {
        					runningTask.put(usageStats.getLastTimeUsed(), usageStats);
        				}
        				if (!runningTask.isEmpty()) {
        					currentTopPackage = runningTask.get(runningTask.lastKey()).getPackageName();
        				}
        			}
        		} else {
        		    am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
                    List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
                    currentTopPackage = taskInfo.get(0).topActivity.getPackageName();

        		}
        		
        		Log.d("northwindScreenException", "currentTopActivity : " + currentTopPackage);

                isTopActivity = ((ScreenshotListener)modules[14]).containsPackage(currentTopPackage);

                Log.d("northwindScreenException", "isContainTopActivity : " + isTopActivity);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
        }
        return isTopActivity;
    }

    String currentTopPackage = "";
    /**
     * Runs for every detection callback, with bDetect true on detection and false on clearance.
     * Types 19 and 20 always broadcast, even when not running. Everything else is ignored unless
     * protection is running and not paused.
     */
    final void handleCatch( int type, boolean bDetect, String log )
    {
    	if(19 == type || 20 == type )
        {
    		notifyType(type, null);
    		return;
        }
    	
        if( STATE_PAUSE != mState || true == mIsPaused )
            return;
        
        if(14 == type && true != bDetect)
            return;
        
        // Detections of 14 and 17 are broadcast directly without touching mCatchType, so they
        // never block or replace other reports. A clearance of 14 is dropped.
        if(14 == type && true == bDetect)
        {
        	notifyType(type, null);
            return;
        }

        if(17 == type && true == bDetect)
        {
            notifyType(type, null);
            return;
        }

        if( 14 != type )
        {
            LogMsg.i("type:"+type+", mCatchType:"+mCatchType+", status ("+bDetect+")");
            
            // A clearance matters only for the type currently reported; the modules are then
            // rescanned. For example, if 5 clears while 8 is still detecting, 8 is reported, and
            // if nothing is detecting, 0 leads to code 150.
            if(false == bDetect)
            {
                if( mCatchType == type )
                {
                    mCatchType = checkStatus();
                    notifyType(mCatchType, log);
                }
            }
            else
            {
                // A new detection replaces the report only when none is active or it has a lower
                // number. With 5 reported, a detection of 1 is broadcast, but one of 8 is ignored.
                if( 0 == mCatchType || mCatchType > type )
                {
                    mCatchType = type;
                    notifyType(mCatchType, log);
                }
            }
        }
    }
    
    /**
     * Turns a type into a broadcast code: 0 gives 150, and 1 to 20 give 100 plus the type, for
     * example 3 gives 103. A type is sent only if its module still reports a detection; module 12
     * counts only when getCheckResult returns 105. Code 100 means nothing is sent.
     */
    private void notifyType( int type, String log )
    {
    	LogMsg.w("==> type:"+type);
    	
        int protect_err = 100;
        if( 0 == type )
        {
            protect_err = 150;
        }
        else if( type > 0 && type < MODULE_MAX )
        {
            if ( 12 == type )
            {
                if( null != modules[12] && 105 == ((ProcessCheckModule)modules[12]).getCheckResult() )
                	protect_err = (100 + type);
            }
            else
            {
                if( null != modules[type] && modules[type].checkStatus() )
                	protect_err = (100 + type);
            }
        }
        if (100 != protect_err)
        {
            LogMsg.d(">>>");
			// Only type 15 passes its log string on as the package-name extra.
			if (15 == type)
                sendBroadcastMessage(protect_err, log);
            else
                sendBroadcastMessage(protect_err, null);
        }
    }
    
    /**
     * While a remote-control session is marked, a property timestamp less than 61000 ms old, for
     * example one 30000 ms ago, sends the status and then pauses. Otherwise any property value
     * pauses, and no value sends the status.
     */
    public void checkProtect()
    {
        if(mIsRemoteControl){
            String fire_remote_value = DalviliaUtil.samsungFireRemoteReadToProperty(mContext);
            Log.d("NORTHWIND", "--------readToProperty : " + fire_remote_value);
            if(!TextUtils.isEmpty(fire_remote_value) && !TextUtils.equals("not exist", fire_remote_value))
            {
                // Long.parseLong throws NumberFormatException if the property holds anything other
                // than a number.
                long currentTime = System.currentTimeMillis() - Long.parseLong(fire_remote_value);
                SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Log.d("NORTHWIND", "resume 현재시간 : " + sdfNow.format(System.currentTimeMillis()));
                Log.d("NORTHWIND", "readToProperty 현재시간 : " + sdfNow.format(Long.parseLong(fire_remote_value)));
                Log.i("NORTHWIND", "System.currentTimeMillis() : " + System.currentTimeMillis() + " , readToProperty : " + fire_remote_value);
                Log.i("NORTHWIND", "elapsedTime : " + currentTime);
                if(currentTime < 61000)
                {
                    mIsRecentRemote = true;
                    sendStatus();
                    pause();
                    return;
                }
            }
        }
        String fire_remote_value = DalviliaUtil.samsungFireRemoteReadToProperty(mContext);
        Log.d("NORTHWIND", "--------readToProperty : " + fire_remote_value);
        if(!TextUtils.isEmpty(fire_remote_value) && !TextUtils.equals("not exist", fire_remote_value))
        {
            pause();
            // Set after pause because pause can leave it false when modules are kept running for a
            // listed top app.
            mIsPaused = true;
        }
        else
        {
            sendStatus();
        }
    }

    private boolean mIsRecentRemote;
    /**
     * Always broadcasts, unlike notifyType. While running it sends 150 or 100 plus the detected
     * type and updates mCatchType to match. Otherwise, if paused, it sends 130, 132 or 131 by
     * state, and in every other case 100.
     */
    private void sendStatus()
    {
        int status = 100;
        if( STATE_PAUSE == mState )
        {
            int type = checkStatus();
            if( 0 == type )
            {
                status = 150;
            }
            else
            {
                status = 100 + type;
                if(mCatchType != type)
                {
                    LogMsg.i("!!!!! mCatchType:"+mCatchType+", type:"+type);
                    mCatchType = type;
                }
            }
        }
        else if ( mIsPaused )
        {
            switch( mState )
            {
            case ERR_INIT :
                status = 130;
                break;
                
            case -107 :
            	status = 132;
            	break;

            case STATE_INIT :
            case STATE_START :
                status = 131;
                break;
            }
        }

        LogMsg.d(">>>");
        sendBroadcastMessage(status, null);
    }
    
    /**
     * Scans slots in ascending order and returns the getType of the lowest-numbered module still
     * detecting, or 0 when none is. This is the scan handleCatch uses to fall back after a
     * clearance.
     */
    public int  checkStatus()
    {
        int nType = 0;
        
        for( int i = 1; i < MODULE_MAX; ++i )
        {
            if( null != modules[i] && modules[i].checkStatus() )
            {
                nType = modules[i].getType();
                break;
            }
        }
        return nType;
    }
    
    /**
     * Broadcasts the protection status code together with an optional package name.
    **/
    private void sendBroadcastMessage( int mode, String log )
    {
        LogMsg.e("--> sendBroadcast ("+mode+")");

        if( mContext != null )
        {
            Intent intent = new Intent("com.dalvilia.mcm.receiver");
    
            intent.putExtra("dalvilia.mcm.message", mode);
            intent.putExtra("dalvilia.mcm.packageName", log);
            mContext.sendBroadcast(intent);
        }
    }
    
    public void finalProtect()
    {
        coreFinalProtect();
    }
    
    /**
     * Stops and clears every module and drops the context and callback, so initProtect is required
     * before any further use. The log policy map, TMAS core, language and background flag are
     * kept.
     */
    public void coreFinalProtect()
    {
    	if( null != mRemoteControlReceiver )
    		mContext.unregisterReceiver(mRemoteControlReceiver);
    	mRemoteControlReceiver = null;
    	mContext = null;
        mState  = ERR_INIT;
        mIsFinalized  = false;
        
        for ( int i = 1; i < MODULE_MAX; i++ )
        {
            if( null != modules[i] )
            	modules[i].stopProtect();
            
            modules[i] = null;
        }
        
        mCatchType = 0;
        mCbMessage = null;
        
        mIsLogoImageSet = false;
        mLogoImagePath = null;
        
        LogMsg.w(System.identityHashCode(this)+" STATE_NONE");
    }


	public void setIsTMASInputFlag(boolean b)
	{
		mTmasInputFlag = b;
	}

	public boolean isTMASInputFlag()
	{
		return mTmasInputFlag;
	}

	/**
	 * Returns -200 unless the TMAS input flag is set and a TMASCore was supplied; otherwise it
	 * returns that core's result.
	 */
	public int putEventLog(String strLog)
	{
		int ret = -200;
		if ( this.mTmasInputFlag && this.mTmasCore != null)
			ret = this.mTmasCore.putEventLog(strLog);

		return ret;
	}

    /**
     * Only three host packages search for remote-support processes; any other package, or a null
     * context, just stores the argument. A match forces background mode.
     */
    public void setBackGround(boolean isBackGround) {
        if(mContext != null) {
            String packageName = mContext.getPackageName();
            if(packageName.compareToIgnoreCase("sfmi.android.media.eSignViewer") == 0 ||
                    packageName.compareToIgnoreCase("kr.co.morpheus.geps") == 0 ||
                    packageName.compareToIgnoreCase("com.dalvilia.mcm.sample") == 0) //test

            {
                // On API 23 and later the search runs in ExeptionAppCheckThread while this thread
                // polls every 100 ms. After 20 polls, about two seconds, the caller's value is
                // used. If the thread finishes sooner, its result is kept.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    processDataList = new ArrayList<>();
                    processDataList.add(new ProcessData("com.rsupport.rs.activity.rsupport"));
                    processDataList.add(new ProcessData("com.rsupport.rs.activity.rsupport.sec"));
                    processDataList.add(new ProcessData("com.rsupport.rs.helper.rsupport"));
                    processDataList.add(new ProcessData("com.rsupport.rs.activity.sf"));
                    processDataList.add(new ProcessData("com.rsupport.rs.activity.sf.sec"));
                    processDataList.add(new ProcessData("com.ahranta.android.arc.samsungfire.integration.samsung"));
                    processDataList.add(new ProcessData("com.ahranta.android.arc.samsungfire"));
                    processDataList.add(new ProcessData("com.ahranta.android.arc.core.lg"));
                    processDataList.add(new ProcessData("com.ahranta.android.arc.core.pantech.m1"));
                    processDataList.add(new ProcessData("com.ahranta.android.arc.core.pantech.m2"));
                    processDataList.add(new ProcessData("com.ahranta.android.arc.core.pantech.m3"));

                    ExeptionAppCheckThread thread = new ExeptionAppCheckThread(isBackGround);
                    isThreadWaiting = true;
                    thread.start();

                    int timeCount = 0;
                    while(isThreadWaiting){
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        if(timeCount >= 20){
                            mIsBackGround = isBackGround;
                            return;
                        }
                        timeCount++;
                    }
                }else{
                    // Before API 23 the running app processes are compared against the same names
                    // directly. The first match sets background and returns.
                    ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
                    List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
                    for(int i = 0; i < procInfos.size(); i++) {
                        ActivityManager.RunningAppProcessInfo procInfo = procInfos.get(i);
                        if(procInfo.processName.equalsIgnoreCase("com.rsupport.rs.activity.sf")
                                || procInfo.processName.equalsIgnoreCase("com.rsupport.rs.activity.sf.sec")
                                || procInfo.processName.equalsIgnoreCase("com.rsupport.rs.activity.rsupport")
                                || procInfo.processName.equalsIgnoreCase("com.rsupport.rs.activity.rsupport.sec")
                                || procInfo.processName.equalsIgnoreCase("com.rsupport.rs.helper.rsupport")
                                || procInfo.processName.equalsIgnoreCase("com.ahranta.android.arc.samsungfire.integration.samsung")
                                || procInfo.processName.equalsIgnoreCase("com.ahranta.android.arc.samsungfire")
                                || procInfo.processName.equalsIgnoreCase("com.ahranta.android.arc.core.lg")
                                || procInfo.processName.equalsIgnoreCase("com.ahranta.android.arc.core.pantech.m1")
                                || procInfo.processName.equalsIgnoreCase("com.ahranta.android.arc.core.pantech.m2")
                                || procInfo.processName.equalsIgnoreCase("com.ahranta.android.arc.core.pantech.m3")
                                ){
                            mIsBackGround = true;
                            return;
                        }
                    }
                    mIsBackGround = isBackGround;
                }
            } else {
                mIsBackGround = isBackGround;
            }
        } else {
            mIsBackGround = isBackGround;
        }

    }

    /**
     * Returns true when the current top package is the system UI, or the other listed package, and
     * the previous top package was this app. The first call after resume records this app as
     * current, so it returns false.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean captureScreenCheck() {


        Log.i("JUNO", "captureScreenCheck  start !!!!!");

        UsageStatsManager usageStatsManager = (UsageStatsManager) mContext.getSystemService(Context.USAGE_STATS_SERVICE);
        long currentTime = System.currentTimeMillis();
        // We get usage stats for the last 2 seconds
        List<UsageStats> stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, currentTime - 1000 * 2, currentTime);
        if (stats != null) {
            SortedMap<Long, UsageStats> runningTask = new TreeMap<Long, UsageStats>();
            for (UsageStats usageStats : stats) {
                runningTask.put(usageStats.getLastTimeUsed(), usageStats);
            }
            if (!runningTask.isEmpty()) {
                mTopScreenPackageName = runningTask.get(runningTask.lastKey()).getPackageName();
            }
        }

        Log.i("JUNO", "topScreenPackageName : " + mTopScreenPackageName);

        // After the first call, each call shifts the last top package into mPreviousPackage and
        // takes the new one as current.
        if (mIsFirstScreenCheck) {
            mCurrentPackage = mContext.getPackageName();
            mPreviousPackage = "";
        } else {
            String before = mCurrentPackage;
            mCurrentPackage = mTopScreenPackageName;
            mPreviousPackage = before;
        }

        boolean result = false;

        if ((mCurrentPackage.contains("com.lge.qmemoplus") || mCurrentPackage.contains("com.android.systemui")) && mPreviousPackage.contains(mContext.getPackageName())) {
            result = true;
        }

        Log.i("JUNO", "result : " + result);

        return result;
    }


    /**
     * Replaces the map whole, so initProtect, which sets every listed key to false in the current
     * map, overwrites it. Call this after initProtect and before setProtect.
     */
    public void setLogPolicyValue(HashMap logPolicyMap) {
        this.logPolicyMap = logPolicyMap;
    }

    public void initLogPolicyKeyList() {
        Log.i("test", "initLogPolicyKeyList start");

        logPolicyKeyList.clear();

        logPolicyKeyList.add("LPUSE");
        logPolicyKeyList.add("LP300");
        logPolicyKeyList.add("LP301");
        logPolicyKeyList.add("LP302");
        logPolicyKeyList.add("LP303");
        logPolicyKeyList.add("LP304");
        logPolicyKeyList.add("LP305");
        logPolicyKeyList.add("LP306");
        logPolicyKeyList.add("LP307");
        logPolicyKeyList.add("LP308");
        logPolicyKeyList.add("LP309");
        logPolicyKeyList.add("LP310");
        logPolicyKeyList.add("LP311");
        logPolicyKeyList.add("LP312");
        logPolicyKeyList.add("LP313");
        logPolicyKeyList.add("LP314");
        logPolicyKeyList.add("LP315");
        logPolicyKeyList.add("LP316");
        logPolicyKeyList.add("LP317");
        logPolicyKeyList.add("LP318");
        logPolicyKeyList.add("LP319");
        logPolicyKeyList.add("LP320");
    }

    /**
     * Sets every listed key, "LPUSE" and "LP300" to "LP320", to false. Keys outside the list keep
     * their values.
     */
    public void initLogPolicyMap() {

        for (String key : logPolicyKeyList) {
            logPolicyMap.put(key, false);
        }
        Log.i("test", "initLogPolicyMap logPolicyMap.size() : " + logPolicyMap.size());
    }

	/**
	 * Needs timeUtil from initProtect; returns "Not Limit" when no timeout date is set.
	 */
	public String getTimeLimit() {
		String limit = "Not Limit";
		if(!TextUtils.isEmpty(timeUtil.getTimeOutDate()))
			limit = timeUtil.getTimeOutDate();
		return limit;
	}
	
	public boolean isTimeOut() {
		return timeUtil.isTimeOut();
	}
	
	public void setAudioVolumZeroFlag(boolean flag) { 
		mIsAudioVolumeZero = flag;
	}
	
	public String getUniqueKey(int type) {
		return DalviliaUtil.getUniqueKey(type,mContext);
	}

    /** Looks through the running processes for a remote-support app and updates the background flag. */
    public class ExeptionAppCheckThread extends Thread {

        private boolean isBackGround;


        public ExeptionAppCheckThread(boolean isBackGround) {
            this.isBackGround = isBackGround;
        }

        /**
         * Takes each line of ps output, keeps the last column and cuts it at the first ':', so
         * "com.example.app:svc" becomes "com.example.app". Any listed process found sets
         * background mode.
         */
        @Override
        public void run() {
            try {
                List<String> output = Shell.SH.run("ps");
                List<String> plist = new ArrayList<>();
                for(String s : output) {
                    String[] split = s.split("\\s+");
                    String packageName = split[split.length - 1].split(":")[0];
                    plist.add(packageName);
                }
                ActivityManager am = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
                am.getRunningAppProcesses();
                for(ProcessData p : processDataList) {
                    String pname = p.getProcessName();
                    for(int i = 0; i < plist.size(); i ++) {
                        String data = plist.get(i);
                        if(TextUtils.equals(data, pname)) {
                            isBackGround = true;
                        }
                    }
                }
                mIsBackGround = isBackGround;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared even after an exception, so the polling loop in setBackGround always ends.
            isThreadWaiting = false;
        }
    }

    /** Tracks the start and end of a remote control session. */
    public class SamsungBroadcastReceiver extends BroadcastReceiver {

    	/**
    	 * Sets or clears the remote-control flag that checkProtect reads before deciding whether a
    	 * recent remote session should pause protection.
    	 */
    	@Override
    	public void onReceive(Context context, Intent intent) {

    		if (intent.getAction().equals("com.ahranta.android.arc.ACTION_MOBILE_HELPER_START_REMOTE_CONTROL")) {
    			mIsRemoteControl = true;

    		}else if (intent.getAction().equals("com.ahranta.android.arc.ACTION_MOBILE_HELPER_END_REMOTE_CONTROL")) {
    			mIsRemoteControl = false;
    		}
    	}
    }

}
