/*
 * Connects the game's IFAdView interface to the NdCommplatform SDK; the constructor reads the app
 * ID and key from manifest metadata and initializes the platform, and the ad methods do nothing.
 * showOffer builds an AlertDialog whose buttons depend on showType, and stores its arguments so
 * the same dialog can be rebuilt after logout, a failed login or a resume. Its use-point button is
 * an NdOfferButtonListener that checks login, charges (needpoint - returnPoint)/100 and reports
 * the outcome to the game through Cocos2dxActivity.setOfferRes. onPause dismisses the dialog;
 * onResume shows it again while mShowOffer is set and PaySuccess has not been called.
 */
package com.drarorix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.nd.commplatform.NdCommplatform;
import com.nd.commplatform.NdMiscCallbackListener;
import com.nd.commplatform.entry.NdAppInfo;
import com.nd.commplatform.entry.NdBuyInfo;
import com.drarorix.cocos2d.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.cocos2dx.lib.Cocos2dxActivity;

public class NdView implements IFAdView {
	Cocos2dxActivity mGameActivity = null;
	AlertDialog mOfferDialog = null;
	/**
	 * Set only by PaySuccess; once true, onResume no longer reopens the offer.
	 */
	boolean mPaySuccess = false;
	/**
	 * True from showOffer until the dialog is cancelled or its use-point button is clicked;
	 * onResume and onPause both read it.
	 */
	boolean mShowOffer = false;
	boolean mbInitOffer = false;
	private int appID_91Bean = 0;
    private String appKEY_91Bean = null;
    
	NdView(Cocos2dxActivity gameActivity) {
		mGameActivity = gameActivity;

		try {
			ApplicationInfo appInfo = mGameActivity.getPackageManager()
					.getApplicationInfo(mGameActivity.getPackageName(),
							PackageManager.GET_META_DATA);
			Bundle bundle = appInfo.metaData;
			// getInt returns 0 for a missing key, which checkBuyInfo later reports as "appID
			// error".
			appID_91Bean = bundle.getInt("91appID");
			appKEY_91Bean = bundle.getString("91appKEY");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		NdAppInfo appInfo = new NdAppInfo();
		appInfo.setCtx(mGameActivity);
		appInfo.setAppId(appID_91Bean);
		appInfo.setAppKey(appKEY_91Bean);
		NdCommplatform.getInstance().initial(0, appInfo);
	}

	public void showAD(int pos) {
	}

	public void hideAD() {

	}

	/**
	 * Arguments of the latest showOffer call; the logout buttons, a failed login and onResume pass
	 * them back to showOffer to rebuild the same dialog.
	 */
	int mLastOffer_needPoint;
	int mLastOffer_returnPoint;
	int mLastOffer_showType;
	String mLastOffer_commonString;
	public void showOffer(String commonString, int needpoint, int returnPoint,
			int showType) {
		mShowOffer = true;
		if (mbInitOffer == false) {
			mbInitOffer = true;

		}
		mLastOffer_commonString = commonString;
		mLastOffer_needPoint = needpoint;
		mLastOffer_returnPoint = returnPoint;
		mLastOffer_showType = showType;

		// Points are hundredths of the money amount, e.g. needpoint 600 and returnPoint 100 give
		// 5.00.
		float realNeedMoney = (needpoint - returnPoint) / 100.0f;

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
				mGameActivity);
		// showType 0 offers use-point and logout; 1 uses fixed texts and offers the full-version
		// purchase and logout; 2 offers all three; any other value shows a dialog with no title,
		// message or buttons.
		if (showType == 0) {
			dialogBuilder.setTitle(commonString);
			dialogBuilder.setMessage(mGameActivity.getResources()
					.getText(R.string.NdTextNeedUse) + "\t"
					+ String.format("%.2f", realNeedMoney));

			dialogBuilder.setNeutralButton(mGameActivity
					.getResources().getText(R.string.NdTextUsePoint),
					new NdOfferButtonListener(needpoint, returnPoint));
			dialogBuilder.setNegativeButton(mGameActivity
					.getResources().getText(R.string.NdLogOut),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							NdCommplatform.getInstance().ndLogout(1,
									mGameActivity);
							Toast.makeText(
									mGameActivity,
									mGameActivity.getResources().getText(
											R.string.NdLogOutSucess),
									Toast.LENGTH_SHORT).show();
							// An AlertDialog button click also dismisses the dialog, so after
							// logging out the offer is rebuilt right away from the stored
							// arguments.
							showOffer(mLastOffer_commonString,
									mLastOffer_needPoint,
									mLastOffer_returnPoint, mLastOffer_showType);
						}
					});
		} else if (showType == 1) {
			dialogBuilder.setTitle(R.string.TextOnlyPayTitle);
			dialogBuilder.setMessage(R.string.TextOnlyPayMsg);
			dialogBuilder.setPositiveButton(mGameActivity
					.getResources().getText(R.string.TextPayToFullVersion),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Opens the game's own full-version payment flow; this dialog then
							// closes and does not reopen until showOffer is called again.
							mGameActivity.showNdpay();
						}
					});
			dialogBuilder.setNegativeButton(mGameActivity
					.getResources().getText(R.string.NdLogOut),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							NdCommplatform.getInstance().ndLogout(1,
									mGameActivity);
							Toast.makeText(
									mGameActivity,
									mGameActivity.getResources().getText(
											R.string.NdLogOutSucess),
									Toast.LENGTH_SHORT).show();
							showOffer(mLastOffer_commonString,
									mLastOffer_needPoint,
									mLastOffer_returnPoint, mLastOffer_showType);
						}
					});
		} else if (showType == 2) {
			dialogBuilder.setTitle(commonString);
			dialogBuilder.setMessage(mGameActivity.getResources()
					.getText(R.string.NdTextNeedUse) + "\t"
					+ String.format("%.2f", realNeedMoney));

			dialogBuilder.setPositiveButton(mGameActivity
					.getResources().getText(R.string.TextPayToFullVersion),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							mGameActivity.showNdpay();
						}
					});
			dialogBuilder.setNeutralButton(mGameActivity
					.getResources().getText(R.string.NdTextUsePoint),
					new NdOfferButtonListener(needpoint, returnPoint));
			dialogBuilder.setNegativeButton(mGameActivity
					.getResources().getText(R.string.NdLogOut),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							NdCommplatform.getInstance().ndLogout(1,
									mGameActivity);
							Toast.makeText(
									mGameActivity,
									mGameActivity.getResources().getText(
											R.string.NdLogOutSucess),
									Toast.LENGTH_SHORT).show();
							showOffer(mLastOffer_commonString,
									mLastOffer_needPoint,
									mLastOffer_returnPoint, mLastOffer_showType);
						}
					});
		}

		mOfferDialog = dialogBuilder.create();
		// Fires only on cancel (Back or outside touch), not on a button dismiss, and reports false
		// to the game; button paths report through their own flows.
		mOfferDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				Cocos2dxActivity.setOfferRes(false);
				mShowOffer = false;
			}
		});
		mOfferDialog.show();

	}

	/**
	 * Each instance fixes its price when the dialog is built, so a later showOffer with new points
	 * needs a new listener.
	 */
	public class NdOfferButtonListener implements DialogInterface.OnClickListener {
		int mNeedPoint, mReturnPoint;
		float mRealNeedMoney;
		ProgressDialog progressDialog;

		NdOfferButtonListener(int needpoint, int returnPoint) {
			mNeedPoint = needpoint;
			mReturnPoint = returnPoint;
			mRealNeedMoney = (mNeedPoint - mReturnPoint) / 100.0f;
		}

		private NdBuyInfo checkBuyInfo() {
			NdBuyInfo buyInfo = null;

			// 商户网站唯一订单号
			String serial = getOutTradeNo();

			// 商品ID
			String productID = "1";

			// 商品价格
			String priceField = String.format("%.2f", mRealNeedMoney);

			// 商品名称
			String productName = mLastOffer_commonString;

			// 商品描述
			String desc = "";
			// The app ID is checked first, so with ID 0 no price check runs.
			if (appID_91Bean == 0) {
				Toast.makeText(mGameActivity, "appID error", Toast.LENGTH_SHORT)
				.show();
			}else if (priceField == null || priceField.trim().equals("".trim())) {
				Toast.makeText(mGameActivity, "Pricess Error", Toast.LENGTH_SHORT)
						.show();
			} else {
				double price = Double.parseDouble(priceField);
				if (price < 0.01) {
					Toast.makeText(mGameActivity, "price Too Small",
							Toast.LENGTH_SHORT).show();
				} else {
					// Product ID "1" with an empty description; the product name is the stored
					// offer title.
					buyInfo = new NdBuyInfo();
					buyInfo.setSerial(serial);
					buyInfo.setProductId(productID);
					buyInfo.setProductName(productName);
					buyInfo.setProductPrice(price);
					buyInfo.setCount(1);
					buyInfo.setDesription(desc);
				}
			}
			return buyInfo;
		}

		public String getAndroidId() {
			return Settings.Secure.getString(mGameActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
		}

		/**
		 * Same contract as the activity's version: false means a login was started, and payment
		 * continues from its callback.
		 */
		private boolean checkLogin() {
			boolean bRet = false;
			if (NdCommplatform.getInstance().isLogined()) {
				bRet = true;
			} else {
				showLogin();
			}
			return bRet;
		}

		private void showLogin() {
			showLoading();
			NdCommplatform.getInstance().ndLogin(mGameActivity,
					new NdMiscCallbackListener.OnLoginProcessListener() {
						@Override
						public void finishLoginProcess(int actionCode) {
							// The progress dialog belongs to this listener instance, so only the
							// dialog it opened is hidden.
							hideLoading();
							String strInfo = null;
							if (actionCode == 0) {
								strInfo = mGameActivity.getResources()
										.getString(R.string.NdLoginSucess);
								NdCommplatform.getInstance().ndSendChannel(
										mGameActivity, null);
								goToBuyMenu();
							} else if (actionCode == -12) {
								strInfo = mGameActivity.getResources()
										.getString(R.string.NdLoginFailed);
							} else {
								strInfo = mGameActivity.getResources()
										.getString(R.string.NdLoginError)
										+ actionCode;
							}

							// The offer dialog has closed when the button was clicked, so any
							// failed login shows it again for another try.
							if(actionCode != 0)
								showOffer(mLastOffer_commonString,
										  mLastOffer_needPoint,
										  mLastOffer_returnPoint,
										  mLastOffer_showType);
							
							Toast.makeText(mGameActivity, strInfo,
									Toast.LENGTH_SHORT).show();
						}
					});
		}

		protected void showLoading() {
			progressDialog = new ProgressDialog(mGameActivity);
			progressDialog.setMessage("Loading");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		protected void hideLoading() {
			if (progressDialog != null) {
				progressDialog.cancel();
			}
		}
		
		// 获取唯一订单号
		String getOutTradeNo() {
			SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss");
			Date date = new Date();
			String strDate = format.format(date);
			// last segment of the package name, then the android id
			String vasAccount = mGameActivity.getApplicationInfo().packageName;
			int lastIndex = vasAccount.lastIndexOf('.');
			if (lastIndex > 0 && lastIndex < vasAccount.length() - 1) {
				vasAccount = vasAccount.substring(lastIndex + 1);
			}
			String strAndroidId = getAndroidId();

			Log.i("NdView", "====Pay OutTradeNo:" + strDate + "_" + vasAccount + "_"
					+ strAndroidId);
			return strDate + "_" + vasAccount + "_" + strAndroidId;
		}

		void goToBuyMenu() {
			NdBuyInfo buyInfo = checkBuyInfo();

			if (buyInfo == null) {
				return;
			}

			NdCommplatform.getInstance().ndUniPay(buyInfo,
					mGameActivity, new NdMiscCallbackListener.OnPayProcessListener() {
						@Override
						public void finishPayProcess(int actionCode) {
							String strInfo = null;
							// The outcome reaches the game only when the message box closes: OK or
							// cancel report true on success and false on any nonzero code.
							if (actionCode == 0) {
								strInfo = mGameActivity.getResources()
										.getString(R.string.NdPaySucess);
								Toast.makeText(mGameActivity, strInfo,
										Toast.LENGTH_SHORT).show();

								DialogInterface.OnClickListener okFeedbackListener = new DialogInterface.OnClickListener(){
									public void onClick(DialogInterface dialog,
											int which) {
										Cocos2dxActivity.setOfferRes(true);
									}
								};
								DialogInterface.OnCancelListener okreturnFeedbackListener = new DialogInterface.OnCancelListener(){
									public void onCancel(DialogInterface dialog) {
										Cocos2dxActivity.setOfferRes(true);
									}
								};
								showMessageBox((String) mGameActivity.getResources().getText(
				      							R.string.NdTextPaidSuccess),
				       							"",
				      							okFeedbackListener,
				      							okreturnFeedbackListener );
							} else {
								
								DialogInterface.OnClickListener failedListener = new DialogInterface.OnClickListener(){
									public void onClick(DialogInterface dialog,
											int which) {
										Cocos2dxActivity.setOfferRes(false);
									}
								};
								DialogInterface.OnCancelListener failedCancelListener = new DialogInterface.OnCancelListener(){
									public void onCancel(DialogInterface dialog) {
										Cocos2dxActivity.setOfferRes(false);
									}
								};
								showMessageBox((String) mGameActivity.getResources().getText(
				      							R.string.NdTextPaidFailed),
				       							"",
				      							failedListener,
				      							failedCancelListener );
								
							}

						}
					});
		}

		public void onClick(DialogInterface dialog, int which) {
			// Cleared before login or payment starts, so onResume does not bring the offer back
			// over the platform screens.
			mShowOffer = false;
			if (checkLogin() == true) {
				goToBuyMenu();
				// Dismissed only when payment began directly; when a login was needed, the click
				// has already closed the dialog and the login callback takes over.
				dialog.dismiss();
			}
		}
		
		/**
		 * Shows a box whose only button is a negative OK; if building or showing it throws, the
		 * exception is dropped and neither listener runs, so setOfferRes is not called.
		 */
		private void showMessageBox(String title, String msg,
        		DialogInterface.OnClickListener listerner,
        		DialogInterface.OnCancelListener cancelListener ){
        	Cocos2dxActivity context = mGameActivity;
        	Resources resources = context.getResources();
        	try {
        	new AlertDialog.Builder(context)
    			 .setTitle(title)
    			 .setMessage(msg)
    			 .setNegativeButton(resources.getText(R.string.TextOK),
    					listerner
    					)
					.setOnCancelListener(cancelListener)
    			 .create().show();
        	}
        	catch( Exception ex) {
        	}
        }
	}

	public void onResume() {
		// Rebuilds the offer that onPause closed, unless payment has since been reported as
		// successful.
		if (mShowOffer == true && !mPaySuccess) {
			showOffer(mLastOffer_commonString, mLastOffer_needPoint,
					mLastOffer_returnPoint, mLastOffer_showType);
		}
	}

	public void onPause() {
		if (mShowOffer) {
			if (mOfferDialog != null) {
				// dismiss, not cancel, so the cancel listener does not report false and mShowOffer
				// stays true for onResume.
				mOfferDialog.dismiss();
				mOfferDialog = null;
			}
		}
	}

	public void onDestroy() {

	}
	public void PaySuccess()
	{
		// mShowOffer is left as is; mPaySuccess alone stops onResume from showing the offer again.
		mPaySuccess = true;
		if (mOfferDialog != null) {
			mOfferDialog.dismiss();
			mOfferDialog = null;
		}
	}

}
