// Stand-in for the 91 platform SDK's callbacks (sign-in and billing, not served here).
package com.nd.commplatform;

public interface NdMiscCallbackListener {

	interface OnLoginProcessListener {
		void finishLoginProcess(int actionCode);
	}

	interface OnPayProcessListener {
		void finishPayProcess(int actionCode);
	}
}
