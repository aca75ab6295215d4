package org.cocos2dx.lib;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import stubserver.UpdateLicenceServer;

/** Starts the game screen as the launcher does and lets the main looper run while its threads work. */
public final class GameRun {

	private GameRun() {
	}

	public static ActivityController<Cocos2dxActivity> launch() {
		return Robolectric.buildActivity(Cocos2dxActivity.class).setup();
	}

	/** Starts the stand-in server serving the given version: one APK of that many random bytes. */
	public static UpdateLicenceServer serve(String version, int apkSize) throws IOException {
		File dir = Files.createTempDirectory("stub-apks").toFile();
		Files.write(new File(dir, "modernprincess.apk").toPath(), apk(apkSize));
		UpdateLicenceServer server = new UpdateLicenceServer(dir, version);
		server.start();
		return server;
	}

	/** The bytes of the APK that serve() writes for that size. */
	public static byte[] apk(int apkSize) {
		byte[] apk = new byte[apkSize];
		new Random(apkSize).nextBytes(apk);
		return apk;
	}

	/** Runs the main looper until the condition holds or the time is up; answers the condition. */
	public static boolean runUntil(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean() || System.currentTimeMillis() > end) {
				return condition.getAsBoolean();
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The manifest's meta-data as the app reads it, for a test to change before a launch. */
	public static android.os.Bundle metaData() {
		return shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.drarorix.modernprincess").applicationInfo.metaData;
	}

	/** Runs the main looper once, as after a click. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the licence checks of earlier launches end and answer, and forgets their log lines. */
	public static void quiet() {
		runUntil(() -> !running("version_check"), 8000);
		idle();
		ShadowLog.clear();
	}

	/** What the game was last told of an offer: "true", "false", or null when nothing. */
	public static String offerResult() {
		String told = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("cocos2d-x game")) {
			if (item.msg.startsWith("offer result: ")) {
				told = item.msg.substring("offer result: ".length());
			}
		}
		return told;
	}

	/** Sets a stand-in's private static, as only a test may (points, a paid answer). */
	public static void setStatic(Class<?> owner, String name, Object value) {
		try {
			java.lang.reflect.Field field = owner.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Whether a line of the given tag that holds the text was logged. */
	public static boolean logged(String tag, String text) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
	}

	/** Whether a thread of that name is still running. */
	public static boolean running(String threadName) {
		return Thread.getAllStackTraces().keySet().stream()
				.anyMatch(t -> t.getName().equals(threadName) && t.isAlive());
	}
}
