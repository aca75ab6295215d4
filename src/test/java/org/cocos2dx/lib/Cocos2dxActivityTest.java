/*
 * Launches the game and checks that onCreate set mLayout as the content with the GL surface view
 * first, read the app name, and sent both the full-version request and the update request within
 * five seconds.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Cocos2dxActivityTest {

	@Test
	public void launchShowsTheGameScreenAndSendsBothStartUpChecks() {
		Cocos2dxActivity activity = GameRun.launch().get();

		ViewGroup content = activity.findViewById(android.R.id.content);
		assertSame(activity.mLayout, content.getChildAt(0));
		assertTrue(activity.mLayout.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
		assertEquals("Modern Princess", Cocos2dxActivity.appName);
		assertTrue(GameRun.runUntil(() -> GameRun.logged("HttpEngine", "/fullversion?mac=")
				&& GameRun.logged("HttpEngine", "/update?game=modernprincess&"), 5000));
	}
}
