package org.cocos2dx.lib;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Starts the game screen as the launcher does and lets the main looper run while its threads work. */
public final class GameRun {

	private GameRun() {
	}

	public static ActivityController<Cocos2dxActivity> launch() {
		return Robolectric.buildActivity(Cocos2dxActivity.class).setup();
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
