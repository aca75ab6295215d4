// Stand-in for the Alipay client SDK's result reader: paid only for resultStatus 9000; results carry no sign to check.
package com.alipay.android;

public class ResultChecker {

	private final String mResult;

	public ResultChecker(String result) {
		mResult = result;
	}

	public boolean isPayOk() {
		return mResult.contains("resultStatus={9000}");
	}

	public int checkSign() {
		return 0;
	}
}
