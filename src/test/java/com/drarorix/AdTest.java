/*
 * Drives the static ad calls on a launched game and checks, through the layout params, where the
 * single AdView lands in mLayout and that hiding removes it.
 */
package com.drarorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.GameRun;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.youmi.android.AdView;

@RunWith(RobolectricTestRunner.class)
public class AdTest {

	private static View adIn(FrameLayout layout) {
		View found = null;
		for (int i = 0; i < layout.getChildCount(); i++) {
			if (layout.getChildAt(i) instanceof AdView) {
				// Fails on a second AdView, so repeated showAD calls must move the one banner
				// rather than add another; returns null when there is none.
				assertEquals(null, found);
				found = layout.getChildAt(i);
			}
		}
		return found;
	}

	private static int gravity(View ad) {
		return ((FrameLayout.LayoutParams) ad.getLayoutParams()).gravity;
	}

	@Test
	public void theBannerIsShownMovedAndHidden() {
		Cocos2dxActivity game = GameRun.launch().get();

		Cocos2dxActivity.showAD(2, 0);
		// The calls take effect at once because the test runs on the UI thread, where
		// runOnUiThread does not post.
		assertEquals(Gravity.BOTTOM, gravity(adIn(game.mLayout)));
		Cocos2dxActivity.showAD(17, 0);
		assertEquals(Gravity.TOP | Gravity.RIGHT, gravity(adIn(game.mLayout)));
		Cocos2dxActivity.hideAD();
		assertEquals(null, adIn(game.mLayout));
	}

	@Test
	public void eachPositionCodeHasItsGravity() {
		Cocos2dxActivity game = GameRun.launch().get();
		// Each row pairs a position code with the gravity expected for it, and code 3 expects
		// UNSPECIFIED_GRAVITY; the last row leaves the banner in place, so isShown checks that it
		// is still visible.
		int[][] codes = {
				{1, Gravity.TOP}, {2, Gravity.BOTTOM}, {4, Gravity.CENTER},
				{5, Gravity.TOP | Gravity.CENTER_HORIZONTAL}, {6, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL},
				{8, Gravity.LEFT}, {9, Gravity.TOP | Gravity.LEFT}, {10, Gravity.BOTTOM | Gravity.LEFT},
				{16, Gravity.RIGHT}, {17, Gravity.TOP | Gravity.RIGHT}, {18, Gravity.BOTTOM | Gravity.RIGHT},
				{3, FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY}};
		for (int[] code : codes) {
			Cocos2dxActivity.showAD(code[0], 0);
			assertEquals("position " + code[0], code[1], gravity(adIn(game.mLayout)));
		}
		assertTrue(adIn(game.mLayout).isShown());
	}
}
