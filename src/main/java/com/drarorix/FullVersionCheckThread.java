/*
 * Asks a server once, on a background thread, whether this device has the full version of the
 * game. The request URL is FV_Url with mac, game and sign values appended. sign is an uppercase
 * MD5 of the Android id, the short package name and FV_PrivateKey. A reply of "1" or "0", in any
 * case, is posted to mHandler and passed to the registered FullVersionCheckHandler; any other
 * reply or a failed request gives no callback. Callers set the handler, call startCheck, and may
 * call shutdown to wait briefly for the thread.
 */
package com.drarorix;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

//校验是否为完全版
public class FullVersionCheckThread {
	
	private Context mContent = null;
	private String mFVUrl = null;				//读取FVUrl
	private String mFVPrivateKey = null;		//读取FVPrivateKey
	private String ANDROID_TAG = "FULL_VERSION";
	private Thread mThreadVersionCheck = null;
	
	/**
	 * Built while the object is constructed, so it binds to that thread's Looper, and the
	 * isFullVersion callbacks run on that thread.
	 */
	private Handler mHandler = new Handler();

	
	public  interface FullVersionCheckHandler {
		public void isFullVersion(boolean isFullVersion);
	}
	
	private FullVersionCheckHandler mFullVersionHandler = null;

	public FullVersionCheckThread(Context content, ApplicationInfo AppInfo) {
		mContent = content;
		
		if( AppInfo != null){		//获取游戏自身的信息（FVUrl、FVPrivateKey）
			Bundle metaData = AppInfo.metaData;
			mFVUrl = metaData.getString("FV_Url");
			mFVPrivateKey = metaData.getString("FV_PrivateKey");
		}
		
		Log.i(ANDROID_TAG, "FullVersionCheckThread start");
	}
	
	public synchronized void setHandler(FullVersionCheckHandler handler) {
		mFullVersionHandler = handler;
	}
	
	public synchronized void startCheck() {
		mThreadVersionCheck = new Thread(null, new Runnable() {
			@Override
			public void run() {
				String request = makeFullVersionCheck();
				String result = HttpEngine.getStringWith(request);
				Log.i(ANDROID_TAG, "==Result==:" + result);
				try {
					// The 3-second delay comes after the reply is read and applies to every
					// outcome, delaying the callback.
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				Log.i(ANDROID_TAG, "==Have Sleep 3000==");

				if( result != null ) {
					if( result.equalsIgnoreCase("1") ) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								notifyFullVersion(true);
							}							
						});
					} else if( result.equalsIgnoreCase("0") ) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								notifyFullVersion(false);
							}				
						});
					}
				}
			}
		}, "version_check");
		
		mThreadVersionCheck.start();
	}
	
	public String getAndroidId(){
		return Settings.Secure.getString(mContent.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	
	public String getMD5(String val) {
		MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
			md5.reset();
			md5.update(val.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		byte[] result = md5.digest();
		
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < result.length; i++) {
			// Pads one-digit hex values with a zero so each byte gives two characters, 32 in all.
			// The byte 0x0A becomes "0a", and then "0A" after upper-casing.
			if (Integer.toHexString(0xFF & result[i]).length() == 1) {
				sb.append("0").append(Integer.toHexString(0xFF & result[i]));
			} else {
				sb.append(Integer.toHexString(0xFF & result[i]));
			}
		}	
		return sb.toString().toUpperCase();
	}
	
	public String makeFullVersionCheck() {
		String androidId = getAndroidId();
		String game = mContent.getApplicationInfo().packageName;
		int i = game.lastIndexOf('.');
		if (i > 0 && i < game.length() - 1){
			game = game.substring(i + 1);
		}
		
		String key = mFVPrivateKey;
		Log.i(ANDROID_TAG, "need Sign:" + androidId + game);
		String strSign = getMD5(androidId + game + key);
		// The query is appended directly to FV_Url, so that value has to end where parameters may
		// start, such as with ? or &.
		String strFormat = mFVUrl + "mac=%s&game=%s&sign=%s";
		return String.format(strFormat, androidId, game,strSign);
	}
	
	public synchronized void shutdown() {
		try {
			if( mThreadVersionCheck != null) {
				// Waits at most one second and does not interrupt the thread, which may keep
				// running afterwards.
				mThreadVersionCheck.join(1000);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private synchronized void notifyFullVersion(boolean isFullVersion) {
		if( mFullVersionHandler != null) {
			mFullVersionHandler.isFullVersion(isFullVersion);
		}
	}
	
}
