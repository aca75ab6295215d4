/*
 * Hosts the game: onCreate puts the Cocos2dxGLSurfaceView in mLayout, makes the ADFactory and
 * starts both start-up checks, the full-version one and the update one. The static entry points
 * reach the last created instance through sGameActivity and do their work on its UI thread. Pay
 * screens report back through onActivityResult under REQUEST_PAY, which marks the purchase and
 * tells the native side the offer succeeded. Check results come back through the two handler
 * interfaces it implements, and onDestroy shuts both check paths down.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import com.drarorix.ADFactory;
import com.drarorix.AlipayActivity;
import com.drarorix.FullVersionCheckThread;
import com.drarorix.MoreGameActivity;
import com.drarorix.NdPayActivity;
import com.drarorix.UpdateGameActivity;
import com.drarorix.VersionCheckThread;
import com.drarorix.VersionManager;
import com.drarorix.cocos2d.R;

/**
 * The game screen: the engine's view in mLayout, the ads and offers the game's native code asks for,
 * the full-version check and the update check.
 */
public class Cocos2dxActivity extends Activity implements
		FullVersionCheckThread.FullVersionCheckHandler, VersionManager.UpdateEventHandler {

	private static final String ANDROID_TAG = "Cocos2dxActivity";
	/**
	 * One request code serves both pay screens, so onActivityResult cannot tell which of them
	 * answered.
	 */
	private static final int REQUEST_PAY = 1;

	public static String appName = null;
	public static VersionCheckThread mVersionCheckThread = null;
	private static Cocos2dxActivity sGameActivity = null;

	public FrameLayout mLayout = null;
	private ADFactory mADFactory = null;
	private FullVersionCheckThread mFullVersionCheckThread = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each onCreate overwrites the static instance, so the static entry points always act on
		// the activity created last.
		sGameActivity = this;
		appName = getResources().getString(R.string.app_name);

		mLayout = new FrameLayout(this);
		mLayout.addView(new Cocos2dxGLSurfaceView(this), new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		setContentView(mLayout);

		mADFactory = new ADFactory(this);

		ApplicationInfo appInfo = null;
		try {
			// If the lookup throws, appInfo stays null and is passed on like that to both check
			// threads.
			appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		mFullVersionCheckThread = new FullVersionCheckThread(this, appInfo);
		mFullVersionCheckThread.setHandler(this);
		mFullVersionCheckThread.startCheck();

		// Built here on the UI thread, so its Handler posts the update check's answer back to this
		// thread, with this activity as the UpdateEventHandler.
		mVersionCheckThread = new VersionCheckThread(this, appInfo, this);
		mVersionCheckThread.startCheck();
	}

	// Called by the game's native code, off the UI thread.
	public static void showAD(final int position, final int adtype) {
		final Cocos2dxActivity activity = sGameActivity;
		// runOnUiThread runs the Runnable at once when called on the UI thread and posts it
		// otherwise, so a caller on another thread returns before the ad changes.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				activity.mADFactory.showAD(position, adtype);
			}
		});
	}

	public static void hideAD() {
		final Cocos2dxActivity activity = sGameActivity;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				activity.mADFactory.hideAD();
			}
		});
	}

	public static void showOffer(final String commonString, final int needPoint,
			final int returnPoint, final int showType, final int adtype) {
		final Cocos2dxActivity activity = sGameActivity;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				activity.mADFactory.showOffer(commonString, needPoint, returnPoint, showType, adtype);
			}
		});
	}

	public static void showMoreGame() {
		final Cocos2dxActivity activity = sGameActivity;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				activity.startActivity(new Intent(activity, MoreGameActivity.class));
			}
		});
	}

	// Tells the game how an offer ended.
	public static void setOfferRes(boolean res) {
		Cocos2dxGLSurfaceView.nativeSetOfferRes(res);
	}

	public void showAlipay() {
		startActivityForResult(new Intent(this, AlipayActivity.class), REQUEST_PAY);
	}

	public void showNdpay() {
		startActivityForResult(new Intent(this, NdPayActivity.class), REQUEST_PAY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A screen that ends without RESULT_OK leaves the offer unanswered here.
		if (requestCode == REQUEST_PAY && resultCode == RESULT_OK) {
			mADFactory.PaySuccess();
			setOfferRes(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mADFactory.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mADFactory.onPause();
	}

	@Override
	protected void onDestroy() {
		// The ads are torn down and the full-version thread is shut down before the exit notice
		// starts on its own thread, all ahead of super.onDestroy.
		mADFactory.onDestroy();
		mFullVersionCheckThread.shutdown();
		mVersionCheckThread.notifyAppExit();
		super.onDestroy();
	}

	@Override
	public void isFullVersion(boolean isFullVersion) {
		Cocos2dxGLSurfaceView.nativeSetFullVersion(isFullVersion);
	}

	@Override
	public void onNeedUpdate() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.TextHasUpdateTitle)
				.setMessage(R.string.confirm_install_hint)
				.setPositiveButton(R.string.Ensure, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Ensure opens the update screen; Cancel has no listener and only
						// dismisses the dialog.
						startActivity(new Intent(Cocos2dxActivity.this, UpdateGameActivity.class));
					}
				})
				.setNegativeButton(R.string.Cancel, null)
				.show();
	}

	@Override
	public void onHttpFailed() {
		// A failed check only logs, and nothing is shown to the player.
		Log.i(ANDROID_TAG, "The update check failed.");
	}
}
