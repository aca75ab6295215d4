/*
 * Follows a purchase from a pay-only offer into AlipayActivity or NdPayActivity and back into the
 * game, and checks the MoreGameActivity page. payScreen presses the offer's pay button, pauses the
 * game and builds the screen from the intent the game started. The tests then press the screen's
 * buttons with MobileSecurePayer's resultStatus or NdCommplatform's payResult set, and
 * returnToGame delivers the screen's result to the game the way the system does. The changed
 * statics and the login are put back after each test.
 */
package com.drarorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alipay.android.MobileSecurePayer;
import com.nd.commplatform.NdCommplatform;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.GameRun;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

	@After
	public void resetStandIns() {
		// "6001" and -18003 are the unpaid answers the tests start from: AlipayActivity stays
		// open, and NdPayActivity toasts Payment failed.
		GameRun.setStatic(MobileSecurePayer.class, "resultStatus", "6001");
		GameRun.setStatic(NdCommplatform.class, "payResult", -18003);
		NdCommplatform.getInstance().ndLogout(1, null);
	}

	/** Opens a pay-only offer of that ad type and presses "pay for full version". */
	private static <T extends Activity> T payScreen(ActivityController<Cocos2dxActivity> game,
			int adtype, Class<T> screen, String price) {
		Cocos2dxActivity.showOffer("Unlock level", 650, 50, 1, adtype);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		GameRun.idle();
		// Peeking leaves the started intent queued, so returnToGame can take it later and match
		// the result to its request.
		Intent intent = shadowOf(game.get()).peekNextStartedActivityForResult().intent;
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// The game is paused, as it would be behind the pay screen, so the result reaches it
		// before the next resume.
		game.pause();
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		assertEquals("Modern Princess", text(activity, com.drarorix.cocos2d.R.id.alipayTextGameName));
		// The price comes from the manifest's Price meta-data rather than from the offer: removing
		// that entry shows 0.00.
		assertEquals(price, text(activity, com.drarorix.cocos2d.R.id.alipayGamePrice));
		return activity;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void press(Activity activity, int id) {
		activity.findViewById(id).performClick();
		GameRun.idle();
	}

	/** Hands the pay screen's result back to the game, as the system does, and resumes the game. */
	private static void returnToGame(ActivityController<Cocos2dxActivity> game, Activity screen) {
		// Pairing the result with the intent the game started delivers it under the request code
		// the game used.
		shadowOf(game.get()).receiveResult(shadowOf(game.get()).getNextStartedActivityForResult().intent,
				shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		game.resume();
	}

	@Test
	public void alipayOrderIsSignedAndTheUnpaidAnswerKeepsTheScreenOpen() {
		ActivityController<Cocos2dxActivity> game = GameRun.launch();
		AlipayActivity alipay = payScreen(game, 0, AlipayActivity.class, "6.00");

		alipay.findViewById(com.drarorix.cocos2d.R.id.button_Pay).performClick();
		// No idle has run yet, so the progress dialog is still up while the signed order is
		// logged.
		Dialog paying = ShadowDialog.getLatestDialog();
		assertTrue(paying.isShowing());
		// The out_trade_no starts with today's month and day, and the next check shows it going on
		// with the game name and the android id, null here.
		String date = new SimpleDateFormat("MMdd").format(new Date());
		assertTrue(GameRun.logged("MobileSecurePayer", "order: partner=\"YOUR_PARTNER_ID\"&seller=\"YOUR_PARTNER_ID\""
				+ "&out_trade_no=\"" + date));
		assertTrue(GameRun.logged("MobileSecurePayer", "_modernprincess_null\"&subject=\"Modern Princess full version\""
				+ "&body=\"Pay Game\"&total_fee=\"6.00\"&notify_url=\"http://127.0.0.1:18765/payrecall\"&sign=\""));
		assertTrue(GameRun.logged("MobileSecurePayer", "\"&sign_type=\"RSA\""));

		GameRun.idle();
		// Idling lets the 6001 answer arrive: the progress dialog closes, but the screen stays
		// open for another try.
		assertFalse(paying.isShowing());
		assertFalse(alipay.isFinishing());
		press(alipay, com.drarorix.cocos2d.R.id.button_NotPay);
		assertTrue(alipay.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(alipay).getResultCode());
		returnToGame(game, alipay);
		// Back in the game, the offer dialog returns and no result is sent.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertNull(GameRun.offerResult());
	}

	@Test
	public void alipayBackClosesTheScreenUnpaid() {
		AlipayActivity alipay = payScreen(GameRun.launch(), 0, AlipayActivity.class, "6.00");
		// Back is consumed and finishes the screen as cancelled, just as the NotPay button does.
		assertTrue(alipay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(alipay.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(alipay).getResultCode());
	}

	@Test
	public void alipayPaidBuysTheFullVersion() {
		ActivityController<Cocos2dxActivity> game = GameRun.launch();
		AlipayActivity alipay = payScreen(game, 0, AlipayActivity.class, "6.00");
		// 9000 is the paid answer: the screen finishes with RESULT_OK, and the game then sends
		// true and closes the offer.
		GameRun.setStatic(MobileSecurePayer.class, "resultStatus", "9000");
		press(alipay, com.drarorix.cocos2d.R.id.button_Pay);
		assertTrue(alipay.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(alipay).getResultCode());

		returnToGame(game, alipay);
		assertEquals("true", GameRun.offerResult());
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void ndPayLogsInAndEachAnswerHasItsToast() {
		ActivityController<Cocos2dxActivity> game = GameRun.launch();
		NdPayActivity ndpay = payScreen(game, 2, NdPayActivity.class, "6.00");

		// The first press logs in before paying, and the unpaid default answer toasts Payment
		// failed.
		press(ndpay, com.drarorix.cocos2d.R.id.button_Pay);
		assertTrue(NdCommplatform.getInstance().isLogined());
		assertTrue(ShadowToast.showedToast("Payment failed"));
		assertTrue(GameRun.logged("NdCommplatform", "pay serial=" + new SimpleDateFormat("MMdd").format(new Date())));
		assertTrue(GameRun.logged("NdCommplatform",
				"_modernprincess_null product=10000 name=Modern Princess full version price=6.0 count=1"));
		// The cancelled and error answers only toast and leave the screen open; answer 0 then
		// finishes it with RESULT_OK.
		int[] codes = {-18004, -1};
		String[] toasts = {"Payment cancelled", "Payment error"};
		for (int i = 0; i < codes.length; i++) {
			GameRun.setStatic(NdCommplatform.class, "payResult", codes[i]);
			press(ndpay, com.drarorix.cocos2d.R.id.button_Pay);
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
		}
		assertFalse(ndpay.isFinishing());

		GameRun.setStatic(NdCommplatform.class, "payResult", 0);
		press(ndpay, com.drarorix.cocos2d.R.id.button_Pay);
		assertEquals("Payment done", ShadowToast.getTextOfLatestToast());
		assertTrue(ndpay.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(ndpay).getResultCode());
		returnToGame(game, ndpay);
		assertEquals("true", GameRun.offerResult());
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void ndPayRefusesAZeroPrice() {
		// Without the Price meta-data the screen shows 0.00 and refuses to pay before any pay call
		// is logged.
		GameRun.metaData().remove("Price");
		NdPayActivity ndpay = payScreen(GameRun.launch(), 2, NdPayActivity.class, "0.00");
		press(ndpay, com.drarorix.cocos2d.R.id.button_Pay);
		assertTrue(ShadowToast.showedToast("price Too Small"));
		assertFalse(GameRun.logged("NdCommplatform", "pay "));
	}

	@Test
	public void moreGamesLoadsTheManifestsPage() {
		Cocos2dxActivity game = GameRun.launch().get();
		Cocos2dxActivity.showMoreGame();
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(MoreGameActivity.class.getName(), intent.getComponent().getClassName());
		MoreGameActivity more = Robolectric.buildActivity(MoreGameActivity.class, intent).setup().get();
		assertEquals("More games", more.getTitle().toString());
		// The WebView is the first child of the content view and must have loaded the address the
		// test expects.
		WebView page = (WebView) ((ViewGroup) more.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://127.0.0.1:18765/moregames", shadowOf(page).getLastLoadedUrl());
	}
}
