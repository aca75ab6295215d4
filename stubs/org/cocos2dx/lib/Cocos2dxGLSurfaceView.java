// Stand-in for the cocos2d-x engine's GL screen and the game's native side (an engine, not rebuilt
// here): a plain view of one solid colour, and the native calls, which log what the game was told.
package org.cocos2dx.lib;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

public class Cocos2dxGLSurfaceView extends View {

	private static final String TAG = "cocos2d-x game";

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(0x1B, 0x3A, 0x4B));
	}

	public static void nativeSetOfferRes(boolean success) {
		Log.i(TAG, "offer result: " + success);
	}

	public static void nativeSetFullVersion(boolean isFullVersion) {
		Log.i(TAG, "full version: " + isFullVersion);
	}
}
