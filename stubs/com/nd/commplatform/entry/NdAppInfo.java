// Stand-in for the 91 platform SDK's app description (sign-in and billing, not served here).
package com.nd.commplatform.entry;

import android.content.Context;

public class NdAppInfo {

	private Context mCtx;
	private int mAppId;
	private String mAppKey;

	public void setCtx(Context ctx) {
		mCtx = ctx;
	}

	public void setAppId(int appId) {
		mAppId = appId;
	}

	public void setAppKey(String appKey) {
		mAppKey = appKey;
	}

	@Override
	public String toString() {
		return "appId=" + mAppId + " appKey=" + mAppKey + " package=" + mCtx.getPackageName();
	}
}
