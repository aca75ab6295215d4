/*
 * Opens offers through Cocos2dxActivity.showOffer on a launched game and drives the AlertDialogs
 * they show, checking titles, messages, visible buttons, toasts and the result the game receives
 * through GameRun.offerResult. Ad type 0 spends AppOffersManager points. Ad type 2 logs in to
 * NdCommplatform and buys at (need - return) / 100. Tests change the static point count, the pay
 * answer and the login state, and these are put back after each test.
 */
package com.drarorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.nd.commplatform.NdCommplatform;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.GameRun;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import net.youmi.android.appoffers.AppOffersManager;

@RunWith(RobolectricTestRunner.class)
public class OfferTest {

	private static final int YOUMI = 0;
	/**
	 * The ad types passed as the last argument of showOffer.
	 */
	private static final int ND = 2;

	@After
	public void resetStandIns() {
		GameRun.setStatic(AppOffersManager.class, "points", 0);
		// -18003 is the answer the unpaid tests rely on: the offer shows "Not bought", and
		// PurchaseTest's pay screen toasts "Payment failed".
		GameRun.setStatic(NdCommplatform.class, "payResult", -18003);
		NdCommplatform.getInstance().ndLogout(1, null);
	}

	private static AlertDialog offer(String name, int need, int ret, int showType, int adtype) {
		Cocos2dxActivity.showOffer(name, need, ret, showType, adtype);
		// showOffer runs synchronously here on the UI thread, so the latest AlertDialog is the
		// offer just opened.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Idling the main looper runs what the click posted, such as the next dialog or the result
		// sent to the game.
		GameRun.idle();
	}

	private static String title(AlertDialog dialog) {
		return String.valueOf(shadowOf(dialog).getTitle());
	}

	private static String message(AlertDialog dialog) {
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	/** The labels of the visible buttons: positive, neutral, negative. */
	private static String buttons(AlertDialog dialog) {
		StringBuilder labels = new StringBuilder();
		for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL,
				DialogInterface.BUTTON_NEGATIVE}) {
			// AlertDialog hides any button the builder gave no label, so only the offered choices
			// appear.
			if (dialog.getButton(which).getVisibility() == View.VISIBLE) {
				labels.append('[').append(dialog.getButton(which).getText()).append(']');
			}
		}
		return labels.toString();
	}

	@Test
	public void youmiPointsBuyTheOfferWhenThereAreEnough() {
		GameRun.launch();
		GameRun.setStatic(AppOffersManager.class, "points", 100);
		AlertDialog offer = offer("Unlock level", 50, 10, 0, YOUMI);
		assertEquals("Unlock level", title(offer));
		// With a return of 10 the message gains a returned-points line; with a return of 0, as in
		// the next test, that line is left out.
		assertEquals("Your points:\t100\nPoints needed:\t50\nPoints returned:\t10", message(offer));

		click(offer, DialogInterface.BUTTON_NEUTRAL);
		AlertDialog paid = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Paid", title(paid));
		// 100 - 50 + 10 leaves 60 points, and the game is told nothing until the Paid dialog is
		// closed.
		assertEquals("Points returned: 10\nYour points now: 60", message(paid));
		assertEquals(60, AppOffersManager.getPoints(null));
		assertNull(GameRun.offerResult());
		click(paid, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("true", GameRun.offerResult());
	}

	@Test
	public void youmiOfferFailsOnTooFewPointsAndOnBack() {
		GameRun.launch();
		AlertDialog offer = offer("Unlock level", 50, 0, 0, YOUMI);
		assertEquals("Your points:\t0\nPoints needed:\t50", message(offer));
		click(offer, DialogInterface.BUTTON_NEUTRAL);
		AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Not enough points", title(failed));
		assertEquals("Your points now: 0", message(failed));
		// 0 points is below the 50 needed, and backing out of either the failure dialog or the
		// offer itself sends false.
		failed.onBackPressed();
		GameRun.idle();
		assertEquals("false", GameRun.offerResult());

		org.robolectric.shadows.ShadowLog.clear();
		offer("Unlock level", 50, 0, 0, YOUMI).onBackPressed();
		GameRun.idle();
		assertEquals("false", GameRun.offerResult());
	}

	@Test
	public void youmiOfferOpensTheOfferWall() {
		GameRun.launch();
		click(offer("Unlock level", 50, 0, 0, YOUMI), DialogInterface.BUTTON_NEGATIVE);
		// The offer wall sends no result, so the offer stays unanswered.
		assertEquals("The offer wall stand-in has no offers", ShadowToast.getTextOfLatestToast());
		assertNull(GameRun.offerResult());
	}

	@Test
	public void eachShowTypeHasItsButtons() {
		GameRun.launch();
		assertEquals("[Use points][Open app offers]", buttons(offer("Unlock", 50, 0, 0, YOUMI)));
		// Show type 1 swaps the offer for the pay-only full-version dialog; type 2 keeps the
		// offer's title and puts the pay button in front.
		AlertDialog payOnly = offer("Unlock", 50, 0, 1, YOUMI);
		assertEquals("Full version", title(payOnly));
		assertEquals("Buy the full version to go on playing.", message(payOnly));
		assertEquals("[Pay for full version]", buttons(payOnly));
		AlertDialog both = offer("Unlock", 50, 0, 2, YOUMI);
		assertEquals("Unlock", title(both));
		assertEquals("[Pay for full version][Use points][Open app offers]", buttons(both));

		GameRun.launch();
		// For ad type 2 the neutral button buys and the negative one logs out, and the pay button
		// again comes first.
		assertEquals("[Buy][Log out]", buttons(offer("Unlock", 650, 50, 0, ND)));
		AlertDialog ndPayOnly = offer("Unlock", 650, 50, 1, ND);
		assertEquals("Full version", title(ndPayOnly));
		assertEquals("[Pay for full version][Log out]", buttons(ndPayOnly));
		assertEquals("[Pay for full version][Buy][Log out]", buttons(offer("Unlock", 650, 50, 2, ND)));
	}

	@Test
	public void ndOfferLogsInPaysAndTheUnpaidAnswerFails() {
		GameRun.launch();
		AlertDialog offer = offer("Unlock level", 650, 50, 0, ND);
		assertEquals("Unlock level", title(offer));
		// 650 needed less 50 returned is 600, which is shown as 6.00 and logged as price 6.0.
		assertEquals("Price:\t6.00", message(offer));

		click(offer, DialogInterface.BUTTON_NEUTRAL);
		// Buy logs in before paying, and the default -18003 answer brings the Not bought dialog,
		// whose close sends false.
		assertTrue(NdCommplatform.getInstance().isLogined());
		assertTrue(GameRun.logged("NdCommplatform", "price=6.0 count=1"));
		AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Not bought", title(failed));
		click(failed, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("false", GameRun.offerResult());
	}

	@Test
	public void ndOfferPaidTellsTheGameTrue() {
		GameRun.launch();
		GameRun.setStatic(NdCommplatform.class, "payResult", 0);
		click(offer("Unlock level", 650, 50, 0, ND), DialogInterface.BUTTON_NEUTRAL);
		AlertDialog paid = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Bought", title(paid));
		// Answer 0 brings the Bought dialog and a toast, and closing it with back sends true.
		assertEquals("Payment done", ShadowToast.getTextOfLatestToast());
		paid.onBackPressed();
		GameRun.idle();
		assertEquals("true", GameRun.offerResult());
	}

	@Test
	public void ndLogOutShowsTheSameOfferAgain() {
		GameRun.launch();
		NdCommplatform.getInstance().ndLogin(null, code -> { });
		AlertDialog offer = offer("Unlock level", 650, 50, 0, ND);
		click(offer, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(NdCommplatform.getInstance().isLogined());
		assertEquals("Logged out", ShadowToast.getTextOfLatestToast());
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		// Logging out closes the offer and opens a new dialog with the same title and message.
		assertNotSame(offer, again);
		assertTrue(again.isShowing());
		assertEquals("Unlock level", title(again));
		assertEquals("Price:\t6.00", message(again));
	}

	@Test
	public void ndOfferRefusesAMissingAppIdAndATooSmallPrice() {
		GameRun.launch();
		// 100 needed less 100 returned is a price of 0, which is refused before any pay call is
		// logged.
		click(offer("Unlock level", 100, 100, 0, ND), DialogInterface.BUTTON_NEUTRAL);
		assertTrue(ShadowToast.showedToast("price Too Small"));
		assertFalse(GameRun.logged("NdCommplatform", "pay "));

		// The changed meta-data is put in before the next launch, and with app id 0 the buy is
		// refused in the same way.
		GameRun.metaData().putInt("91appID", 0);
		GameRun.launch();
		click(offer("Unlock level", 650, 50, 0, ND), DialogInterface.BUTTON_NEUTRAL);
		assertTrue(ShadowToast.showedToast("appID error"));
		assertFalse(GameRun.logged("NdCommplatform", "pay "));
	}

	@Test
	public void anOfferClosesOnPauseReturnsOnResumeAndEndsWithAPurchase() {
		ActivityController<Cocos2dxActivity> controller = GameRun.launch();
		AlertDialog offer = offer("Unlock level", 50, 0, 1, YOUMI);
		controller.pause();
		// Pausing dismisses the offer, and resuming shows a dialog with the same title again.
		assertFalse(offer.isShowing());
		controller.resume();
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(again.isShowing());
		assertEquals("Full version", title(again));

		click(again, DialogInterface.BUTTON_POSITIVE);
		controller.pause();
		// The pay screen's RESULT_OK is delivered while the game is paused, as the system does
		// before resuming it; afterwards the game has sent true and the re-shown dialog is closed.
		shadowOf(controller.get()).receiveResult(shadowOf(controller.get()).getNextStartedActivity(),
				Activity.RESULT_OK, null);
		controller.resume();
		assertEquals("true", GameRun.offerResult());
		assertEquals(again, ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(again.isShowing());
	}
}
