/*
 * Watches a root folder and chosen subfolders with file observers on behalf of a
 * ScreenshotListener. Construction creates the folder if needed and starts a root observer at
 * once. Observers report new subdirectories back through addWatchedDir, which starts another
 * observer only for paths listed in watchedDirs. The observers list is static, so every instance
 * shares it, and each new monitor replaces it.
 */
package com.dalvilia.mcm.module;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/*-------------------------------------------------------------------------------------------*/
/*	Root Folder Monitor																			*/
/*-------------------------------------------------------------------------------------------*/
final class RootFolderMonitor {
	
    ScreenshotListener listener;
    private String path;
    ArrayList<String> watchedDirs;
    private static ArrayList<RootMonitorObserver> observers;
    /**
     * Passed to each observer, which ignores files whose modification time, in yyyyMMddHHmmss
     * number form, is not later than this value.
     */
    long startTime = 0;
    
    public RootFolderMonitor(ScreenshotListener listener, String path, ArrayList<String> watchedDirs, long startTime) {
    	
        this.listener = listener;
        this.path = path;
        this.watchedDirs = watchedDirs;
        this.startTime = startTime;
        startMonitoring();
    }

    private void startMonitoring() {
        observers = new ArrayList<>();
        File f = new File(path);
        if (!f.exists()) f.mkdir();
        RootMonitorObserverHolder.add(this, path);
    }

    /**
     * Stops the observers started by startMonitoring and addWatchedDir.
     */
    protected final void stopMonitoring() {
        // Stops every observer in the shared list, including those of other instances, then drops
        // the list; a second call does nothing.
        if (observers != null) {
        	Iterator<RootMonitorObserver> observerIter = observers.iterator();
            while (observerIter.hasNext()) {
            	RootMonitorObserver action = observerIter.next();
                action.stopWatching();
            }
            observers.clear();
            observers = null;
        }
    }

    // Starts watching the given directory only when it is one of the watched directories.
    void addWatchedDir(String path) {
        boolean isExist = false;
        Iterator<String> opIt = watchedDirs.iterator();
        while (opIt.hasNext()) {
            String dir = opIt.next();
            // The comparison ignores case, so "/sdcard/Shots" matches a watched entry
            // "/SDCARD/shots".
            if (dir.equalsIgnoreCase(path)) {
                isExist = true;
                break;
            }
        }
        
        if (isExist) {
        	RootMonitorObserver rootObserver = new RootMonitorObserver(this, path);
        	observers.add(rootObserver);
            rootObserver.startWatching();
        }
    }

    private static final class RootMonitorObserverHolder {
        static void add(RootFolderMonitor monitor, String path) {
            RootMonitorObserver rootObserver = new RootMonitorObserver(monitor, path);
            observers.add(rootObserver);
            // Calls startWatching on every observer in the list, not just the one added now.
            Iterator<RootMonitorObserver> observerIter = observers.iterator();
            while (observerIter.hasNext()) {
            	RootMonitorObserver action = observerIter.next();
                action.startWatching();
            }
        }
    }
}
