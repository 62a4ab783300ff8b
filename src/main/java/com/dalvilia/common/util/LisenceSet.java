/*
 * Licence settings of this build: which checks are on, and the packages licensed to start
 * protection. This build licenses none.
 */
package com.dalvilia.common.util;

public class LisenceSet {

	/**
	 * The 30 package names that start accepts; empty entries match no package.
	 */
	protected String[] licensePackages = new String[30];

	public boolean functionAvailable_MCMTime() {
		return true;
	}

	public boolean functionAvailable_MCMPackage() {
		return true;
	}
}
