package com.dalvilia.common.util;

/** Test-only: lists a package in a core's licensed packages, as a licensed build would. */
public final class TestLicense {

	public static void list(LisenceSet core, String packageName) {
		core.licensePackages[0] = packageName;
	}
}
