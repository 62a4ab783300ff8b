/*
 * Holds the pieces needed to watch the external image store for new pictures: a content resolver,
 * a query projection and sort order, a listener, and a ScreenshotObserver built around this
 * detector. Callers register the observer to begin watching and unregister it to stop; lastTime
 * and enabled are set at construction for the observer's use.
 */
package com.dalvilia.mcm.module;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.MediaStore;
import android.util.Log;

@SuppressLint("NewApi") 
public class TMCMScreenshotDetector {

    public ContentResolver resolver;
    private final String tag = "ScreenshotDetector";
	/**
	 * The projection asks for display name, file path and date added, and the sort order puts the
	 * newest image first.
	 */
	final String contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString();
	final String[] projection = {MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED};
    final String sortOrder = MediaStore.Images.Media.DATE_ADDED + " DESC";
    private final long observeDelay = 20;
    ScreenshotListener listener ;
    private Context context;
    private ScreenshotObserver observer;
	/**
	 * Starting time passed by the caller, kept for comparing against image dates.
	 */
	private long lastTime;
	boolean enabled;

    public TMCMScreenshotDetector (Context context, ScreenshotListener listener, long lastTime, boolean enabled) {
    	// The observer is created before context and resolver are set, so its constructor receives
    	// this detector with those fields still null.
    	observer = new ScreenshotObserver(this, null);
        this.context = context;
        this.resolver = context.getContentResolver();
        this.listener = listener;
        this.lastTime = lastTime;
        this.enabled = enabled;
    }

    public void registerContentObserver() {
		Log.d("ScreenshotDetector", "registerContentObserver @@");
		// The second argument is true, so changes under any child URI of the external images URI
		// also reach the observer.
		resolver.registerContentObserver(MediaStore.Images.Media.getContentUri("external"), true, observer);
	}	
	
	public void unregisterContentObserver() {
		resolver.unregisterContentObserver(observer);
	}
}
