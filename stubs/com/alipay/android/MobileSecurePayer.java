// Stand-in for the Alipay payment service (billing, not served here). It takes the order and answers
// unpaid (resultStatus 6001) through the caller's handler; nothing in the app makes it answer paid.
package com.alipay.android;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

public class MobileSecurePayer {

	private static String resultStatus = "6001";

	public boolean pay(String info, Handler handler, int what, Activity activity) {
		Log.i("MobileSecurePayer", "order: " + info);
		String result = "resultStatus={" + resultStatus + "};memo={"
				+ ("9000".equals(resultStatus) ? "paid" : "the stand-in payment service was not paid")
				+ "};result={" + info + "}";
		handler.sendMessage(handler.obtainMessage(what, result));
		return true;
	}
}
