/*
 * Portrait screen that sells the game through the Alipay mobile secure-pay client. onCreate reads
 * the price and notify URL from manifest meta-data and fills the layout. Pressing pay builds a
 * quoted key=value order string, RSA-signs it, URL-encodes the signature and hands the whole
 * request to MobileSecurePayer. MobileSecurePayer replies to mHandler with message code 1. A
 * successful payment returns RESULT_OK with the launching intent and finishes. The back key or the
 * not-pay button finish without setting a result, so the caller gets RESULT_CANCELED.
 */
package com.drarorix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.alipay.android.BaseHelper;
import com.alipay.android.MobileSecurePayHelper;
import com.alipay.android.MobileSecurePayer;
import com.alipay.android.ResultChecker;
import com.alipay.android.Rsa;
import com.drarorix.cocos2d.R;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AlipayActivity extends Activity implements OnClickListener {
	
	private String TAG = "AlipayActivity";
	
	private Intent intent;
	private Bundle extras;
	
	private Button mButtonPay;
	private Button mButtonNotPay;
	
	private ProgressDialog mProgress = null;
	
	private String mSubject;
	private String mBody;
	/**
	 * Stays null when the package lookup fails; onClick checks it and shows an error dialog
	 * instead of paying.
	 */
	private String mPrice = null;
	private String mPayRecallUrl = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		intent = getIntent();
		extras = intent.getExtras();
		
		//获取ApplicationInfo对象。getPackageManager()返回包管理器。 
		try{
			ApplicationInfo appInfo = this.getPackageManager()
			.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			//只有getApplicationInfo能获取到metaData。
			//appInfo.metaData得到的数据是Bundle类型。
			Bundle metaData =appInfo.metaData;
			float pricef = metaData.getFloat("Price");
			// Formats the meta-data float to two decimals for total_fee, so a Price of 6 becomes
			// "6.00".
			mPrice = String.format("%.2f", pricef);
			mPayRecallUrl = metaData.getString("PayRecallUrl");
			
		}catch(PackageManager.NameNotFoundException e){
			//没有找到包名，一般是不可能的。
			e.printStackTrace();
		}
		

		MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(this);
		// The result is ignored here; onClick runs detectMobile_sp again and pays only when it
		// returns true.
		mspHelper.detectMobile_sp();

		setContentView(R.layout.alipaylayout);
		
		mButtonPay = findViewById(R.id.button_Pay);
		mButtonNotPay = findViewById(R.id.button_NotPay);
		mButtonPay.setOnClickListener(this);
		mButtonNotPay.setOnClickListener(this);
		
		TextView textGameName = findViewById(R.id.alipayTextGameName);
		textGameName.setText(Cocos2dxActivity.appName );
		
		mSubject = getResources().getString(R.string.TextSubject);
		mSubject = Cocos2dxActivity.appName + mSubject;
		
		TextView textPrice = findViewById(R.id.alipayGamePrice);
		textPrice.setText(mPrice);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	/**
	 * Writes each field as name="value" and joins the fields with & in a fixed order. onClick
	 * signs this exact string and then sends it unchanged, so the signed text and the sent text
	 * are the same.
	 */
	String getOrderInfo() {
		String strOrderInfo = "partner=" + "\"" + "YOUR_PARTNER_ID" + "\"";
		strOrderInfo += "&";
		strOrderInfo += "seller=" + "\"" + "YOUR_PARTNER_ID" + "\"";
		strOrderInfo += "&";
		strOrderInfo += "out_trade_no=" + "\"" + getOutTradeNo() + "\"";
		strOrderInfo += "&";
		strOrderInfo += "subject=" + "\"" + mSubject + "\"";
		strOrderInfo += "&";
		strOrderInfo += "body=" + "\"" +  "Pay Game" + "\"";
		strOrderInfo += "&";
		strOrderInfo += "total_fee=" + "\"" + mPrice + "\"";
		strOrderInfo += "&";
		strOrderInfo += "notify_url=" + "\"" + mPayRecallUrl + "\"";
		
		return strOrderInfo;
	}
	
	public String getAndroidId(){
		return Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	
	//生成OutTradeNo(商户订单号)
	//格式:时间作为订单号的前辍,下划线后是GameName，再下划线是Device
	String getOutTradeNo() {
		// MMddHHmmss has no year and only second resolution, so two orders from one device within
		// the same second share a number. For package com.example.mygame at 3 Feb 14:05:09 the
		// result is 0203140509_mygame_ followed by the Android id.
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss");
		Date date = new Date();
		String strDate = format.format(date);
		String game = this.getApplicationInfo().packageName;
		int i = game.lastIndexOf('.');
		// Cuts only when the last dot is neither the first nor the last character; a package name
		// with no dot is used whole.
		if (i > 0 && i < game.length() - 1){
			game = game.substring(i + 1);
		}
		String strAndroidId = getAndroidId();
		Log.i(TAG, "====Pay OutTradeNo:" + strDate + "_" + game + "_" + strAndroidId);
		return strDate + "_" + game + "_" + strAndroidId;
	}
	
	/**
	 * signType is not used; only content is passed to Rsa.sign.
	 */
	String sign(String signType, String content) {
		String privatekey = "YOUR_RSA_PRIVATE_KEY";
		
		return Rsa.sign(content, privatekey);
	}
	
	String getSignType() {
		String getSignType = "sign_type=" + "\"" + "RSA" +"\"" ;
		return getSignType;
	}
	
	String getCharset() {
		return "charset=\"utf-8\"";
	}
	
	@Override
	public void onClick(View v) {
		
		if( v == mButtonPay) {

			if( mPrice == null) {
				BaseHelper.showDialog(this,
						(String)getResources().getText(R.string.TextPayError),
						(String)getResources().getText(R.string.TextPayErrorMsg),
						R.drawable.infoicon);
			} else {
				MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(this);
				boolean isMobile_spExist = mspHelper.detectMobile_sp();
				if (isMobile_spExist) {
					try {
						String orderInfo = getOrderInfo();
						String signType = getSignType();
						String strsign = sign(signType,orderInfo);
						// URLEncoder.encode without a charset uses the platform default encoding.
						strsign = URLEncoder.encode(strsign);
						// The request is the order fields, then sign, then sign_type. sign_type is
						// appended after signing, so it is not part of the signed content.
						String info = orderInfo + "&sign=" + "\"" + strsign + "\"&" + getSignType();
						
						//start the pay.
						MobileSecurePayer msp = new MobileSecurePayer();
						// The 1 is the msg.what value that mHandler's case 1 handles. The progress
						// dialog appears only when pay returns true, and any earlier dialog is
						// closed first.
						boolean bRet = msp.pay(info, mHandler, 1, this);
						
						if (bRet) {
							closeProgress();
							mProgress = BaseHelper.showProgress(this, null, getResources().getText(R.string.TextPaying), false, true);
						}
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
			
		} else if( v == mButtonNotPay) {
			finish();
		}	

	}
		
	/**
	 * Sets mProgress to null after dismissing, so calls from both the handler and onDestroy
	 * dismiss at most once. Exceptions are only logged.
	 */
	void closeProgress() {
		try {
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			finish();
			ret = true;
		}
		return ret;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		closeProgress();
	}
	
	@Override
	protected void onResume() {
		// Sets portrait again on every resume, not only in onCreate.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
	}
	
	//支付结果回调
	private Handler mHandler = new Handler() {
		// Only message code 1 is processed. On success it sets RESULT_OK, finishes and returns
		// before super.handleMessage. Any exception is printed and the message is otherwise
		// dropped.
		public void handleMessage(Message msg) {
			
			try {
				String strRet = (String)msg.obj;
				switch (msg.what) {
				//获取结果
				case 1:
				{
					closeProgress();
					
					// 处理交易结果
					BaseHelper.log(TAG, strRet);
					String sMemo = "";
					try {
						String memo = "memo=";
						// memo is the text between "memo=" and ";result=" with braces removed,
						// e.g. "memo={paid};result={...}" gives "paid". If ";result=" is missing,
						// substring throws and the catch shows a dialog with an empty memo.
						int imemoStart = strRet.indexOf("memo=");
						imemoStart +=memo.length();
						int imemoEnd = strRet.indexOf(";result=");
						memo = strRet.substring(imemoStart,imemoEnd);
						
						sMemo = memo;
						
						sMemo = sMemo.replace("{", "");
						sMemo = sMemo.replace("}", "");
						
						
						ResultChecker resultChecker = new ResultChecker(strRet);
						
						if( resultChecker.isPayOk() ) {
							setResult(RESULT_OK, intent);
							finish();
							return;
						} else {
							// When payment is not OK, a dialog appears only if checkSign returns
							// 1. Other values leave the screen open with no message.
							int ret = resultChecker.checkSign();
							if( ret == 1 ) {
								BaseHelper.showDialog(AlipayActivity.this,
										(String) getResources().getText(R.string.TextTip),
										getResources().getString(R.string.check_sign_failed),
										android.R.drawable.ic_dialog_alert);
							}
						}
						
					}
					catch (Exception e) {
						e.printStackTrace();
						BaseHelper.showDialog(AlipayActivity.this,
								(String) getResources().getText(R.string.TextTip),
								sMemo,
								R.drawable.infoicon);
					}
					
				}
					break;
				}

				super.handleMessage(msg);
				
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	};
}
