/*
 * Tests the update path against a local UpdateLicenceServer that serves a given version and a
 * package of a given byte size. It covers the check on start-up, the dialog and
 * UpdateGameActivity, a finished or cancelled download, which served versions count as newer, and
 * the exit notice sent from onDestroy. openUpdateScreen waits for the dialog the check thread
 * posts to the main looper, presses Ensure and builds the screen from the started intent.
 */
package com.drarorix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.GameRun;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.UpdateLicenceServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	private UpdateLicenceServer server;

	@After
	public void stopServer() {
		if (server != null) {
			// Tests that leave a server running rely on this stop;
			// onlyANewerServedVersionIsAnUpdate stops its own servers and clears the field.
			server.stop();
		}
	}

	/** Launches the game against a server with a newer version, and presses Ensure on the update dialog. */
	private UpdateGameActivity openUpdateScreen(Cocos2dxActivity game) {
		// The dialog appears only after the check thread's answer is posted to the main looper, so
		// the test polls for up to five seconds.
		assertTrue(GameRun.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("A new version is out", shadowOf(dialog).getTitle().toString());
		assertEquals("Download and install the new version now?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		GameRun.idle();
		Intent next = shadowOf(game).getNextStartedActivity();
		assertEquals(UpdateGameActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(UpdateGameActivity.class, next).setup().get();
	}

	@Test
	public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
		server = GameRun.serve("1.0.1", 200_000);
		Cocos2dxActivity game = GameRun.launch().get();
		UpdateGameActivity update = openUpdateScreen(game);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();

		assertTrue(GameRun.runUntil(update::isFinishing, 10000));
		Intent install = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer gets a file holding exactly the served bytes, and the progress dialog
		// counts in bytes up to the 200,000 served.
		assertArrayEquals(GameRun.apk(200_000), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		assertEquals(200_000, progress.getMax());
		assertEquals(200_000, progress.getProgress());
	}

	@Test
	public void cancelStopsTheDownloadAndClosesTheScreen() throws Exception {
		server = GameRun.serve("1.0.1", 3_000_000);
		Cocos2dxActivity game = GameRun.launch().get();
		// The main looper stays busy with the download's progress while the screen starts, so Cancel
		// is pressed from the looper's queue once the download runs.
		Thread canceller = new Thread(() -> {
			// Waits up to ten seconds for the download to log its start; the click is posted even
			// if that never happens.
			for (long end = System.currentTimeMillis() + 10000; !GameRun.logged("HttpEngine", "download ")
					&& System.currentTimeMillis() < end; ) {
				Thread.yield();
			}
			new Handler(Looper.getMainLooper()).post(() -> ((ProgressDialog) ShadowDialog.getLatestDialog())
					.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
		});
		canceller.start();
		UpdateGameActivity update = openUpdateScreen(game);
		canceller.join();

		assertTrue(GameRun.runUntil(update::isFinishing, 5000));
		// Cancel finishes the screen and ends the update_download thread, with no install intent
		// and no log line for the full 3,000,000 bytes.
		assertTrue(GameRun.runUntil(() -> !GameRun.running("update_download"), 10000));
		assertNull(shadowOf(game).getNextStartedActivity());
		assertFalse(GameRun.logged("HttpEngine", "Size: 3000000."));
	}

	@Test
	public void onlyANewerServedVersionIsAnUpdate() throws Exception {
		Cocos2dxActivity game = GameRun.launch().get();
		VersionManager versions = new VersionManager(game, game.getPackageManager()
				.getApplicationInfo(game.getPackageName(), PackageManager.GET_META_DATA));

		// no server: the check fails and is no update
		assertFalse(versions.checkVersion());
		assertFalse(versions.needUpdate());
		for (String served : new String[] {"0.9.9", "1.0.0", "1.0.1"}) {
			server = GameRun.serve(served, 10);
			assertTrue(served, versions.checkVersion());
			// Only 1.0.1 is an update; 0.9.9 and 1.0.0 are answered successfully but are not
			// updates.
			assertEquals(served, served.equals("1.0.1"), versions.needUpdate());
			server.stop();
		}
		// Each server is already stopped inside the loop, so clearing the field keeps the @After
		// hook from stopping the last one twice.
		server = null;
	}

	@Test
	public void closingTheGameSendsTheExitNotice() throws Exception {
		server = GameRun.serve("1.0.0", 10);
		ActivityController<Cocos2dxActivity> game = GameRun.launch();
		// Destroying the activity runs onDestroy, whose exit notice goes out on its own thread, so
		// the log is polled.
		game.pause().stop().destroy();
		assertTrue(GameRun.runUntil(() -> GameRun.logged("HttpEngine", "&version=1.0.0&")
				&& GameRun.logged("HttpEngine", "&action=exit"), 5000));
	}
}
