/*
 * Stand-in for the maker's event-log and report client (TMAS), which can't be had here. It keeps
 * the event codes and reports as lines of two files in the app's files dir.
 */
package com.dalvilia.tmas;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class TMASCore {

	static final String EVENT_LOG_FILE = "tmas_event.log";
	static final String REPORT_FILE = "tmas_report.log";

	private Context context;

	public TMASCore(Context context) {
		this.context = context;
	}

	/**
	 * Appends the code as a line; 0 when written, -1 when the write fails.
	 */
	public int putEventLog(String code) {
		return append(context, EVENT_LOG_FILE, code) ? 0 : -1;
	}

	public static void sendReport(Context context, String code) {
		append(context, REPORT_FILE, code);
	}

	private static synchronized boolean append(Context context, String fileName, String line) {
		try (FileWriter writer = new FileWriter(new File(context.getFilesDir(), fileName), true)) {
			writer.write(line + "\n");
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
