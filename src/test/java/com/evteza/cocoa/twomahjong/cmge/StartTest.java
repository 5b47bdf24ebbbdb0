/*
 * Runs MainActivity through its full lifecycle. It checks that starting sets the keep-screen-on
 * window flag and reads game id 100 and channel 1, and that resuming and pausing are reported to
 * DataEye under the activity's name.
 */
package com.evteza.cocoa.twomahjong.cmge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void startKeepsScreenOnReadsIdsAndReachesDataEye() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();

		assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		assertEquals(100, CoaUtilHelper.GetGameIdOfInt());
		assertEquals(1, CoaUtilHelper.GetChannelIdOfInt());
		// The DataEye onPause line appears only once the controller has paused the activity.
		controller.pause().stop().destroy();
		assertTrue(TestSupport.logged("DataEye", "onResume MainActivity"));
		assertTrue(TestSupport.logged("DataEye", "onPause MainActivity"));
	}
}
