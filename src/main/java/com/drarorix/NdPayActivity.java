/*
 * Shows a portrait purchase screen for one item and runs its payment through NdCommplatform. The
 * price and callback URL come from the app's manifest metadata. Tapping Pay does nothing until a
 * price is loaded; then it pays at once if already logged in, or starts the platform login, whose
 * success callback continues into payment. goToBuyMenu builds an NdBuyInfo through checkBuyInfo,
 * whose order serial combines the time, the last package-name segment and the Android ID. A
 * successful payment returns RESULT_OK with the launching intent and finishes; failures only toast
 * and leave the screen open.
 */
package com.drarorix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.commplatform.NdCommplatform;
import com.nd.commplatform.NdMiscCallbackListener;
import com.nd.commplatform.entry.NdBuyInfo;
import com.drarorix.cocos2d.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.cocos2dx.lib.Cocos2dxActivity;

public class NdPayActivity extends Activity implements View.OnClickListener {
    private String TAG = "AlipayActivity";

    private Bundle extras;
    /**
     * Launching intent, passed back unchanged to setResult when payment succeeds.
     */
    private Intent intent;
    private Button mButtonPay;
    private Button mButtonNotPay;

    private String mSubject;
    private String mBody;

    private ProgressDialog progressDialog = null;

	/**
	 * Price as text with two decimals, e.g. a metadata float of 6.0 becomes "6.00"; stays null if
	 * the package lookup throws, which makes the Pay button do nothing.
	 */
	private String mPrice = null;
    private String mPayRecallUrl = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.intent = getIntent();
        this.extras = this.intent.getExtras();
        
		// Reads manifest meta-data; a missing Price key gives 0.0f from getFloat, so mPrice
		// becomes "0.00" and checkBuyInfo later rejects it as too small.
		try {
			ApplicationInfo appInfo = this.getPackageManager()
					.getApplicationInfo(this.getPackageName(),
									PackageManager.GET_META_DATA);
			Bundle bundle = appInfo.metaData;
			mPrice = String.format("%.2f", bundle.getFloat("Price"));
			mPayRecallUrl = bundle.getString("PayRecallUrl");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

        setContentView(R.layout.ndpaylayout);

        mButtonPay = findViewById(R.id.button_Pay);
        mButtonNotPay = findViewById(R.id.button_NotPay);
        mButtonPay.setOnClickListener(this);
        mButtonNotPay.setOnClickListener(this);

        //交易商品名称
        TextView textGameName = findViewById(R.id.alipayTextGameName);
        textGameName.setText(Cocos2dxActivity.appName);
        mSubject = getResources().getString(R.string.TextSubject);
        // Product name sent to payment: the app name followed by the TextSubject resource string.
        mSubject = Cocos2dxActivity.appName + mSubject;
 
        //商品单价
        TextView textPrice = findViewById(R.id.alipayGamePrice);
        textPrice.setText(mPrice);
        
        // Portrait is requested here and requested again in onResume if it has changed.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    
    /**
     * Returns true only if already logged in; otherwise it starts the asynchronous login and
     * returns false, so callers must not pay yet, since the login callback calls goToBuyMenu
     * itself on success.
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
		// The loading dialog is hidden in the callback whatever the result code.
		showLoading();
		NdCommplatform.getInstance().ndLogin(this,
				new NdMiscCallbackListener.OnLoginProcessListener() {
					@Override
					public void finishLoginProcess(int actionCode) {
						hideLoading();
						String strInfo = null;
						// Code 0 sends the channel and continues into payment; -12 maps to the
						// NdLoginFailed text; any other code is appended to the NdLoginError text.
						if (actionCode == 0) {
							strInfo = getResources().getString(
									R.string.NdLoginSucess);
							NdCommplatform.getInstance().ndSendChannel(NdPayActivity.this, null);
							goToBuyMenu();
						} else if (actionCode == -12) {
							strInfo = getResources().getString(
									R.string.NdLoginFailed);
						} else {
							strInfo = getResources().getString(
									R.string.NdLoginError)
									+ actionCode;
						}

						Toast.makeText(NdPayActivity.this, strInfo, Toast.LENGTH_SHORT)
								.show();
					}
				});
	}
    protected void showLoading() {
		// Each call creates a new dialog and overwrites the field, so hideLoading cancels only the
		// latest one.
		progressDialog = new ProgressDialog(this);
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
	
	/**
	 * Returns null after a toast when the price is empty or below 0.01, e.g. "0.00" parses to 0.0
	 * and shows "price Too Small"; otherwise a one-unit order with product ID "10000".
	 */
	private NdBuyInfo checkBuyInfo () {
		NdBuyInfo buyInfo = null;
		
        //商户网站唯一订单号
        String serial = getOutTradeNo();
        
        //商品ID
        String productID = "10000";
        
        //商品价格
        String priceField = mPrice;
        
        //商品名称
        String productName = mSubject;
        
        //商品描述
        String desc = getResources().getString(R.string.NdTextBody);
        
		if (priceField == null || priceField.trim().equals("".trim())) {
			Toast.makeText(NdPayActivity.this, "Pricess Error", Toast.LENGTH_SHORT)
					.show();
		} else {
			double price = Double.parseDouble(priceField);
			if (price < 0.01) {
				Toast.makeText(NdPayActivity.this, "price Too Small",
						Toast.LENGTH_SHORT).show();
			} else {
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
		return Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	//获取唯一订单号
	String getOutTradeNo() {
		// MMddHHmmss gives ten digits without the year, so two orders on the same device in the
		// same second get the same serial.
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss");
		Date date = new Date();
		String strDate = format.format(date);
		// last segment of the package name, then the android id
		String vasAccount = getApplicationInfo().packageName;
		int lastIndex = vasAccount.lastIndexOf('.');
		// Trims to the last segment only when a dot is neither first nor last: "com.drarorix"
		// becomes "drarorix", while "abc", ".abc" and "abc." stay whole.
		if( lastIndex > 0 && lastIndex < vasAccount.length()-1 ) {
			vasAccount = vasAccount.substring(lastIndex+1);
		}
		String strAndroidId = getAndroidId();
		
		Log.i(TAG, "====Pay OutTradeNo:" + strDate + "_" + vasAccount + "_" + strAndroidId);
		return strDate + "_" + vasAccount + "_" +strAndroidId;
	}
	void goToBuyMenu() {
		NdBuyInfo buyInfo = checkBuyInfo();
		
		// checkBuyInfo has already shown the reason toast, so this just stops.
		if (buyInfo == null) {
			return;
		}

		int ret = NdCommplatform.getInstance().ndUniPay(buyInfo, NdPayActivity.this,
				new NdMiscCallbackListener.OnPayProcessListener() {
					@Override
					public void finishPayProcess(int actionCode) {
						String strInfo = null;
						if (actionCode == 0) {
							strInfo = getResources().getString(
									R.string.NdPaySucess);
							Toast.makeText(NdPayActivity.this, strInfo, Toast.LENGTH_SHORT)
									.show();
							// Only success returns a result; the activity stays open after the
							// other codes so the user can press Pay again.
							NdPayActivity.this.setResult(RESULT_OK,NdPayActivity.this.intent);
							NdPayActivity.this.finish();
						} else if(actionCode == -18003){
							strInfo = getResources().getString(
									R.string.NdPayFailed);
							Toast.makeText(NdPayActivity.this, strInfo, Toast.LENGTH_SHORT)
									.show();
						} else if(actionCode == -18004){
							strInfo = getResources().getString(R.string.NdPayCancle);
							Toast.makeText(NdPayActivity.this, strInfo, Toast.LENGTH_SHORT)
									.show();
						}else
						{
							strInfo = getResources().getString(
									R.string.NdPayError);
							Toast.makeText(NdPayActivity.this, strInfo, Toast.LENGTH_SHORT)
									.show();
						}
						
					}
				});
		// A nonzero return means the pay call itself was refused, separately from the outcome
		// later reported to the callback.
		if (ret != 0)
		{
			Toast.makeText(this, this.getResources().getString(R.string.NdPayError),
					Toast.LENGTH_SHORT).show();
		}
	}
    public void onClick(View v) {
        if(v == mButtonPay)
        {
        	//判断是否为空
				if (mPrice != null) {
	            // When not logged in, checkLogin starts the login and payment continues from its
	            // callback instead.
	            if(checkLogin() == true)
	            	goToBuyMenu();
			}
        }
        else if(v == mButtonNotPay)
        {
        	// Finishing without setResult leaves the caller with the default RESULT_CANCELED.
        	this.finish();
        }
    }
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean result = false;
    	switch (keyCode) {
    	case KeyEvent.KEYCODE_BACK:
    		// Back is consumed and closes the screen with no result; other keys return false, so
    		// they count as unhandled.
    		result = true;
    		this.finish();
    		break;
    	default:
    		break;
    	}
    	return result;
    }
    public void onDestroy() {
		super.onDestroy();
		// Cancels a loading dialog still open from the login step, so it does not outlive the
		// activity.
		hideLoading();
	}
    @Override
    protected void onResume() {
	if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	super.onResume();
    }
}
