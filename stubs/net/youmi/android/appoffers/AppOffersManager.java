// Stand-in for the Youmi point offers (an ad service, not served here): points start at 0 and only
// go down when spent; its offer wall has no offers.
package net.youmi.android.appoffers;

import android.content.Context;
import android.widget.Toast;

public class AppOffersManager {

	private static int points = 0;

	public static void init(Context context, String appId, String appSecret, boolean testMode) {
	}

	public static int getPoints(Context context) {
		return points;
	}

	public static void spendPoints(Context context, int amount) {
		points -= amount;
	}

	public static void showAppOffers(Context context) {
		Toast.makeText(context, "The offer wall stand-in has no offers", Toast.LENGTH_SHORT).show();
	}
}
