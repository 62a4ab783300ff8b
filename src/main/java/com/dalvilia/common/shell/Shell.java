/*
 * Runs shell commands and returns what they print.
 */
package com.dalvilia.common.shell;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class Shell {

	public static class SH {

		/**
		 * Runs the command with sh -c and returns its standard output line by line; a command that
		 * cannot run gives an empty list.
		 */
		public static List<String> run(String command) {
			List<String> lines = new ArrayList<String>();
			try {
				Process process = new ProcessBuilder("sh", "-c", command).start();
				BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
				String line;
				while ((line = reader.readLine()) != null) {
					lines.add(line);
				}
				process.waitFor();
			} catch (Exception e) {
				lines.clear();
			}
			return lines;
		}
	}
}
