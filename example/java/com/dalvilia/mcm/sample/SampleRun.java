/*
 * Host for the sample: runs SampleActivity through its whole life under Robolectric.
 */
package com.dalvilia.mcm.sample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SampleRun {

	@Test
	public void run() {
		// setup drives create, start and resume, so onCreate runs the whole protection setup
		// before the next step.
		ActivityController<SampleActivity> controller = Robolectric.buildActivity(SampleActivity.class).setup();
		// Runs the main-thread work queued so far, such as broadcast deliveries, before the next
		// lifecycle step.
		ShadowLooper.idleMainLooper();
		controller.pause().resume();
		ShadowLooper.idleMainLooper();
		// destroy calls onDestroy, which ends protection.
		controller.pause().stop().destroy();
	}
}
