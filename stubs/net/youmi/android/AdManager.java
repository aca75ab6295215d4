// Stand-in for the Youmi ad SDK's set-up (an ad service, not served here): it keeps what it is given.
package net.youmi.android;

public class AdManager {

	static String sAppId;
	static String sAppSecret;
	static int sRequestInterval;
	static boolean sTestMode;

	public static void init(String appId, String appSecret, int requestInterval, boolean testMode) {
		sAppId = appId;
		sAppSecret = appSecret;
		sRequestInterval = requestInterval;
		sTestMode = testMode;
	}
}
