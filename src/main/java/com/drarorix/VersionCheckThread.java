/*
 * Runs each blocking VersionManager call on its own named thread and, for the update check, hands
 * the answer back through a Handler to the thread that built this object. startCheck reports a
 * failed check or a needed update to the UpdateEventHandler, startUpdate downloads with whichever
 * VersionCheckUpdateHandler was set last, and notifyAppExit sends the exit notice without waiting
 * for it.
 */
package com.drarorix;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;

// Runs the VersionManager's network work off the UI thread: the update check, the download of the
// newer package, and the exit notice.
public class VersionCheckThread {

	public interface VersionCheckUpdateHandler {
		public void downloadProgress(long progress, long totalSize);
		public void downloadOver();
	}

	private VersionManager mVersionManager = null;
	private VersionManager.UpdateEventHandler mEventHandler = null;
	private VersionCheckUpdateHandler mUpdateHandler = null;
	/**
	 * The no-argument Handler binds to the Looper of the constructing thread, so this object must
	 * be built on a thread that has one; when it is built in onCreate, the check results run on
	 * the UI thread.
	 */
	private Handler mHandler = new Handler();

	public VersionCheckThread(Context context, ApplicationInfo appInfo, VersionManager.UpdateEventHandler handler) {
		mVersionManager = new VersionManager(context, appInfo);
		mEventHandler = handler;
	}

	public void startCheck() {
		new Thread(null, new Runnable() {
			@Override
			public void run() {
				final boolean checked = mVersionManager.checkVersion();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// At most one callback fires: a failed check gives onHttpFailed, a good
						// check with a newer version gives onNeedUpdate, and a good check without
						// one gives nothing.
						if (!checked) {
							mEventHandler.onHttpFailed();
						} else if (mVersionManager.needUpdate()) {
							mEventHandler.onNeedUpdate();
						}
					}
				});
			}
		}, "update_check").start();
	}

	public synchronized void setUpdateHandler(VersionCheckUpdateHandler handler) {
		mUpdateHandler = handler;
	}

	public synchronized void startUpdate() {
		// The handler is read once, under the same lock as setUpdateHandler, so a later set does
		// not change a download that has already started.
		final VersionCheckUpdateHandler handler = mUpdateHandler;
		new Thread(null, new Runnable() {
			@Override
			public void run() {
				mVersionManager.performUpdate(handler);
			}
		}, "update_download").start();
	}

	public void stopUpdate() {
		mVersionManager.stopUpdate();
	}

	public void notifyAppExit() {
		new Thread(null, new Runnable() {
			@Override
			public void run() {
				mVersionManager.notifyAppExit();
			}
		}, "update_exit").start();
	}
}
