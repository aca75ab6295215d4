/*
 * Shows a banner ad inside the game activity's layout, plus an offer dialog. In that dialog the
 * player unlocks content by spending AppOffersManager points or through the activity's showAlipay.
 * The outcome goes to Cocos2dxActivity.setOfferRes. Credentials come from manifest meta-data, and
 * both ad managers are initialised on first use. mShowOffer and the mLastOffer fields carry an
 * open offer across a pause: onPause dismisses the dialog and onResume rebuilds it, until the
 * points button, a cancel or PaySuccess ends the offer.
 */
package com.drarorix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.drarorix.cocos2d.R;

import net.youmi.android.AdManager;
import net.youmi.android.AdView;
import net.youmi.android.appoffers.AppOffersManager;

import org.cocos2dx.lib.Cocos2dxActivity;

public class YoumiView implements IFAdView {

	View mYoumiAdView = null;
	Cocos2dxActivity mGameActivity = null;
	AlertDialog mOfferDialog = null;

	/**
	 * Set by PaySuccess and never cleared, so onResume stops rebuilding offers for the rest of
	 * this instance's life.
	 */
	boolean mPaySuccess = false;
	boolean mShowOffer = false;
	/**
	 * Arguments of the latest showOffer call, kept so onResume can build the same dialog again.
	 */
	String mLastOffer_commonString;
	int mLastOffer_needPoint;
	int mLastOffer_returnPoint;
	int mLastOffer_showType;

	String mYoumiID;
	String mYoumiPW;
	
	/**
	 * If the package lookup fails, the ID and password stay null; getString also yields null for a
	 * missing key.
	 */
	YoumiView(Cocos2dxActivity gameActivity) {
		mGameActivity = gameActivity;
		try {
			ApplicationInfo applicationInfo = mGameActivity
					.getPackageManager()
					.getApplicationInfo(
							mGameActivity.getPackageName(), PackageManager.GET_META_DATA);

			Bundle bundle = applicationInfo.metaData;
			mYoumiID = bundle.getString("Youmi_ID");
			mYoumiPW = bundle.getString("Youmi_PW");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void showAD(int gravity) {
		Log.w("AD_SHOW", String.format(" gravity %d ", gravity));

		// Removing the view first ensures it has no parent before it is added again with the new
		// params.
		hideAD();

		// AdManager.init runs only when the single AdView is first created; later calls reuse that
		// view.
		if (mYoumiAdView == null) {
			AdManager.init(mYoumiID, mYoumiPW, 30, false);
			Log.w("YOUMI_INIT", String.format("AdManager.init(%s, %s, 30, false)", mYoumiID, mYoumiID));
			mYoumiAdView = new AdView(mGameActivity);
		}
		
		// Besides the single values, only the combinations 5, 6, 9, 10, 17 and 18 are mapped.
		// Center combined with top or bottom becomes horizontal centering, so 5 puts the ad at the
		// top middle. Any other value, such as 0 or 12, keeps the params' default gravity.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		// gravity is a bit mask: 1 top, 2 bottom, 4 center, 8 left, 16 right
		switch (gravity) {
			case 1:
				lp.gravity = Gravity.TOP;
				break;
			case 2:
				lp.gravity = Gravity.BOTTOM;
				break;
			case 4:
				lp.gravity = Gravity.CENTER;
				break;
			case 5:
				lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
				break;
			case 6:
				lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
				break;
	
			case 8:
				lp.gravity = Gravity.LEFT;
				break;
			case 9:
				lp.gravity = Gravity.TOP | Gravity.LEFT;
				break;
			case 10:
				lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
				break;
	
			case 16:
				lp.gravity = Gravity.RIGHT;
				break;
			case 17:
				lp.gravity = Gravity.TOP | Gravity.RIGHT;
				break;
			case 18:
				lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
				break;
			default:
				break;
		}

		if (mGameActivity.mLayout.indexOfChild(mYoumiAdView) != -1) {
			mGameActivity.mLayout.updateViewLayout(mYoumiAdView, lp);
		} else {
			mGameActivity.mLayout.addView(mYoumiAdView, lp);
		}
	}

	@Override
	public void hideAD() {
		// Does nothing before the first showAD; the removed view is kept for reuse.
		if (mYoumiAdView != null) {
			if (mGameActivity.mLayout.indexOfChild(mYoumiAdView) != -1) {
				mGameActivity.mLayout.removeView(mYoumiAdView);
			}
		}
	}

	/**
	 * Makes AppOffersManager.init run only on this instance's first offer.
	 */
	boolean mbInitOffer = false;
	@Override
	public void showOffer(final String commonString, final int needPoint,
			final int returnPoint, final int showType) {
		// Only the points button and a cancel clear this again.
		mShowOffer = true;

		if (mbInitOffer == false) {
			mbInitOffer = true;
			Log.w("YOUMI_OFFER_INIT", String.format("AppOffersManager.init(%s, ***, false)", mYoumiID));
			AppOffersManager.init(mGameActivity, mYoumiID, mYoumiPW, false);
		}
		
		mLastOffer_commonString = commonString;
		mLastOffer_needPoint = needPoint;
		mLastOffer_returnPoint = returnPoint;
		mLastOffer_showType = showType;

		AlertDialog.Builder builder = new AlertDialog.Builder(mGameActivity);

		// showType: 0 points only, 1 pay only, 2 points or pay
		if (showType == 0 || showType == 2) {
			builder.setTitle(commonString);
			// The returned-points line appears only when returnPoint is non-zero. The balance is
			// re-read from AppOffersManager each time the dialog is built.
			if (returnPoint == 0) {
				builder.setMessage(mGameActivity.getResources().getText(R.string.TextYourScore)
						+ "\t" +
						AppOffersManager.getPoints(mGameActivity)
						+ "\n"+ mGameActivity.getResources().getText(R.string.TextNeedUse) +
						"\t" + needPoint);
			} else {
				builder.setMessage(mGameActivity.getResources().getText(R.string.TextYourScore)
						+ "\t" +
						AppOffersManager.getPoints(mGameActivity)
						+ "\n"+ mGameActivity.getResources().getText(R.string.TextNeedUse) +
						"\t" + needPoint + "\n" + mGameActivity.getResources().getText(R.string.TextReturnPoint) +
						"\t" + returnPoint);
			}
		}

		// showType 1 replaces title and message with fixed pay-only text. A showType outside 0 to
		// 2 leaves the dialog with no title, message or buttons. The open-offers and pay buttons
		// leave mShowOffer set, so a pause while that screen runs makes onResume rebuild this
		// dialog.
		if (showType == 0) {
			builder.setNeutralButton(mGameActivity.getResources().getText(R.string.TextUsePoint), new YoumiOfferButtonListener(needPoint, returnPoint));
			builder.setNegativeButton(mGameActivity.getResources().getText(R.string.openappoffer), 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AppOffersManager.showAppOffers(mGameActivity);
					}
				});
		} 
		else if (showType == 1) {
			builder.setTitle(R.string.TextOnlyPayTitle);
			builder.setMessage(R.string.TextOnlyPayMsg);
			builder.setPositiveButton(mGameActivity.getResources().getText(R.string.TextPayToFullVersion),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mGameActivity.showAlipay();
					}
				});
		} 
		else if (showType == 2) {
			builder.setPositiveButton(mGameActivity.getResources().getText(R.string.TextPayToFullVersion),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mGameActivity.showAlipay();
					}
				});
			builder.setNeutralButton(mGameActivity.getResources().getText(R.string.TextUsePoint), new YoumiOfferButtonListener(needPoint, returnPoint));
			builder.setNegativeButton(mGameActivity.getResources().getText(R.string.openappoffer), 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AppOffersManager.showAppOffers(mGameActivity);
					}
				});
		}

		mOfferDialog = builder.create();
		// Only a cancel, such as the back key, reports failure here. Dismissals from onPause,
		// PaySuccess or a button do not call this listener.
		mOfferDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Cocos2dxActivity.setOfferRes(false);
				mShowOffer = false;
			}
		});
		mOfferDialog.show();
	}

	public class YoumiOfferButtonListener implements android.content.DialogInterface.OnClickListener {
		int mNeedPoint = 0;
		int mReturnPoint = 0;
		YoumiOfferButtonListener(int needpoint, int returnPoint) {
			mNeedPoint = needpoint;
			mReturnPoint = returnPoint;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Cleared first so onResume does not reopen the offer after this choice.
			mShowOffer = false;
			Context context = mGameActivity;
			Resources r = context.getResources();
			int currentPoint = AppOffersManager.getPoints(context);
			
			// With enough points it spends the net cost: need 100 and return 20 pass 80 to
			// spendPoints. The result is reported only when the follow-up box closes: true here,
			// and false in the branch below, where nothing is spent.
			if (currentPoint >= mNeedPoint) {
				
				DialogInterface.OnClickListener listerner = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Cocos2dxActivity.setOfferRes(true);
					}
				};
				DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						Cocos2dxActivity.setOfferRes(true);
					}
				};
				
				AppOffersManager.spendPoints(context, mNeedPoint - mReturnPoint);
				
				if (mReturnPoint == 0) {
					showMessageBox((String) r.getText(R.string.TextPaidSuccess),
							(String) r.getText(R.string.TextCurrentPoint) + AppOffersManager.getPoints(context),
							listerner, cancelListener);
				} else {
					showMessageBox((String) r.getText(R.string.TextPaidSuccess),
							(String) r.getText(R.string.TextReturnPointSuccess) + 
							mReturnPoint + "\n" + 
							(String) r.getText(R.string.TextCurrentPoint) + AppOffersManager.getPoints(context),
							listerner, cancelListener);
				}
			} else {
				DialogInterface.OnClickListener listerner = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Cocos2dxActivity.setOfferRes(false);
					}
				};
				DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						Cocos2dxActivity.setOfferRes(false);
					}
				};
				showMessageBox((String) r.getText(R.string.TextPaidFailed),
						(String) r.getText(R.string.TextCurrentPoint) + AppOffersManager.getPoints(context),
						listerner, cancelListener);
			}
			dialog.dismiss();
		}

		/**
		 * Any exception while building or showing the box is ignored; then neither listener runs
		 * and no result is reported for that click.
		 */
		private void showMessageBox(String title, String msg,
				android.content.DialogInterface.OnClickListener listerner,
				android.content.DialogInterface.OnCancelListener cancelListener) {
			Context context = mGameActivity;
			Resources r = context.getResources();
			try {
				AlertDialog diag = new AlertDialog.Builder(context).setTitle(
						title).setMessage(msg).setNegativeButton(
						r.getText(R.string.TextOK), listerner)
						.setOnCancelListener(cancelListener).create();
				diag.show();
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onResume() {
		// Rebuilding re-reads the point balance.
		if (mShowOffer == true && mPaySuccess == false) {
			showOffer(mLastOffer_commonString, mLastOffer_needPoint,
					mLastOffer_returnPoint, mLastOffer_showType);
		}
	}

	@Override
	public void onPause() {
		// mShowOffer stays true so onResume can recreate the dialog, and nulling mOfferDialog
		// stops PaySuccess from dismissing a stale one.
		if (mShowOffer == true) {
			if (mOfferDialog != null) {
				mOfferDialog.dismiss();
				mOfferDialog = null;
			}
		}
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void PaySuccess() {
		// Dismissing does not fire the cancel listener, so no false result is sent.
		mPaySuccess = true;
		if (mOfferDialog != null) {
			mOfferDialog.dismiss();
			mOfferDialog = null;
		}
	}
}
