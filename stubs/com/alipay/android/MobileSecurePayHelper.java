// Stand-in for the Alipay client SDK's check for the payment service: the stand-in is that service, so it is there.
package com.alipay.android;

import android.content.Context;

public class MobileSecurePayHelper {

	public MobileSecurePayHelper(Context context) {
	}

	public boolean detectMobile_sp() {
		return true;
	}
}
