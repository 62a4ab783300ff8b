/*
 * Receives file system events for one directory and acts for RootFolderMonitor's listener.
 * Directory creates go back to the monitor so that matching subfolders get their own observer, and
 * deleted directories are recreated. New or written files whose modification time is after the
 * monitor's start time are checked against the listener's name and path rules, and matches are
 * deleted on create.
 */
package com.dalvilia.mcm.module;

import android.os.FileObserver;

import com.dalvilia.common.util.LogMsg;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/*-------------------------------------------------------------------------------------------*/
/*	Root Monitor Observer																	 */
/*-------------------------------------------------------------------------------------------*/
public class RootMonitorObserver extends FileObserver {

    private String watchedPath;
    private RootFolderMonitor monitor;
    
    public RootMonitorObserver(RootFolderMonitor monitor, String path) {
    	this(monitor, path, ALL_EVENTS);
    }

    public RootMonitorObserver(RootFolderMonitor monitor, String path, int mask) {
        super(path, mask);
        
        this.monitor = monitor;
        watchedPath = path;
    }
    
    protected String getPath() {
        return watchedPath;
    }
    
    @Override
    public void startWatching() {
        super.startWatching();
    }

    @Override
    public void stopWatching() {
        super.stopWatching();
        // Clearing watchedPath marks the observer as stopped, which finalize checks.
        watchedPath = null;
    }

    @Override
    protected void finalize() {
        LogMsg.i("@@@ finalize -> " + watchedPath);
        // An observer collected without stopWatching ends its own watch and asks the monitor,
        // through addWatchedDir, to watch its path again; stopped observers do nothing.
        if (watchedPath != null) {
        	super.stopWatching();
        	monitor.addWatchedDir(watchedPath);
        }
    }

	@Override
	public void onEvent(int event, String p) {
        if (p == null) return;
        // p is relative to the watched directory; events without a name were dropped just above.
        String path = watchedPath + File.separator + p;
        
        // Directory events (IN_ISDIR in the top bits)
        if ((event & 0xf0000000) == 0x40000000) {
            // Masking with ALL_EVENTS strips the directory flag, so the value can match the plain
            // CREATE and DELETE constants.
            switch (event&FileObserver.ALL_EVENTS) {
            case FileObserver.CREATE:
                LogMsg.d("[[EVENT_DIR_CREATE]] " + path);
                monitor.addWatchedDir(path);
                break;
            case FileObserver.DELETE:
                LogMsg.d("[[EVENT_DIR_DELETE]] " + path);
                File dir = new File(path);
                if (!dir.exists())
                    dir.mkdir();
                break;
            }
            return;
        }
        
        File file = new File(path);
        // The length is read once at event time and narrowed to int; a missing file gives 0.
        int length = (int)file.length();
        
        boolean isPathMatch = monitor.listener.matchesPath(path);
        boolean isNameMatch = monitor.listener.matchesName(file.getName());
        
        Date date = new Date(file.lastModified());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String yyyyMMDDHHmmss = sdf.format(date);
        // Formats the time as yyyyMMddHHmmss digits and parses them, so numeric order follows time
        // order and startTime must use the same form.
        long fileCreatedTime = Long.parseLong(yyyyMMDDHHmmss);
        
        if (fileCreatedTime > monitor.startTime) {
            // Switches on the raw event, so an event that carries extra flag bits matches no case.
            switch (event) {
            case FileObserver.MODIFY:
                break;
            case FileObserver.OPEN:
                break;
            case FileObserver.CREATE:
                LogMsg.i("[[EVENT_CREATE("+length+")]] " + path);
                // The name rule deletes only non-empty files on create, while a path match below
                // deletes the file whatever its length.
                if (isNameMatch && length != 0) {
                	file.delete();
                	monitor.listener.onMatchedFileCreated();
                }
                
                if (isPathMatch) file.delete();
                break;
            case FileObserver.CLOSE_WRITE:
                LogMsg.i("[[EVENT_CLOSE_WRITE("+file.length()+")]] " + path);
                if (isNameMatch && length != 0) {
                	monitor.listener.onMatchedFileWritten(path);
                }
                break;
            }
        }
		
	}
}
