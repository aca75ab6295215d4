package org.cocos2dx.lib;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import stubserver.UpdateLicenceServer;

/**
 * The app's start under Robolectric, its host here; not part of the test suite. It launches the
 * stand-in update and licence server, then the launcher activity, lets the start-up checks answer, and prints the screen and the app's log.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		// The update server serves a newer version than the manifest's V_version.
		UpdateLicenceServer server = GameRun.serve("1.0.1", 256 * 1024);
		Cocos2dxActivity activity = GameRun.launch().get();
		GameRun.runUntil(() -> !GameRun.running("version_check") && !GameRun.running("update_check"), 10000);

		System.out.println("== game screen ==");
		print(activity.getWindow().getDecorView(), "");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog ==");
			print(dialog.getWindow().getDecorView(), "");
		}
		server.stop();
	}

	private static void print(View view, String indent) {
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		if (view.getVisibility() == View.VISIBLE) {
			System.out.println(indent + view.getClass().getName() + text);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
