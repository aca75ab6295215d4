// Stand-in for the 91 platform SDK (sign-in and billing, not served here). Login always succeeds;
// a payment always answers unpaid (-18003); nothing in the app makes it answer paid.
package com.nd.commplatform;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.nd.commplatform.entry.NdAppInfo;
import com.nd.commplatform.entry.NdBuyInfo;

/**
 * Sign-in and payment open none of the platform's screens; each just posts its callback to the
 * main looper, login with 0, payment with payResult.
 */
public class NdCommplatform {

	private static final String TAG = "NdCommplatform";
	private static final NdCommplatform sInstance = new NdCommplatform();
	private static int payResult = -18003;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private NdAppInfo mAppInfo;
	private boolean mLogined = false;

	public static NdCommplatform getInstance() {
		return sInstance;
	}

	public void initial(int flag, NdAppInfo appInfo) {
		mAppInfo = appInfo;
	}

	public void ndLogin(Context context, final NdMiscCallbackListener.OnLoginProcessListener listener) {
		mLogined = true;
		mHandler.post(new Runnable() {
			public void run() {
				listener.finishLoginProcess(0);
			}
		});
	}

	public boolean isLogined() {
		return mLogined;
	}

	public void ndLogout(int flag, Context context) {
		mLogined = false;
	}

	public void ndSendChannel(Context context, String channel) {
		Log.i(TAG, "channel sent for app " + mAppInfo);
	}

	public int ndUniPay(NdBuyInfo buyInfo, Context context, final NdMiscCallbackListener.OnPayProcessListener listener) {
		Log.i(TAG, "pay " + buyInfo);
		final int result = payResult;
		mHandler.post(new Runnable() {
			public void run() {
				listener.finishPayProcess(result);
			}
		});
		return 0;
	}
}
