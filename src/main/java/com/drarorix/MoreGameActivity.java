/*
 * Shows the page from the MoreGameUrl manifest meta-data in a WebView that fills the screen, with
 * the window title taken from string resources.
 */
package com.drarorix;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.WebView;

import com.drarorix.cocos2d.R;

public class MoreGameActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				//获取ApplicationInfo对象。getPackageManager()返回包管理器。 
		String urlMoreGame = "";
		try {			
				ApplicationInfo appInfo = this.getPackageManager()
				.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
				//只有getApplicationInfo能获取到metaData。
				//appInfo.metaData得到的数据是Bundle类型。
				Bundle metaData =appInfo.metaData;
				urlMoreGame = metaData.getString("MoreGameUrl" );
			}catch(PackageManager.NameNotFoundException e){
				//没有找到包名，一般是不可能的。
				e.printStackTrace();
			}
		
		// The WebView is created in code and set as the whole content view, without a layout file.
		WebView wv = new WebView(this);
		wv.loadUrl(urlMoreGame);
		setTitle(getResources().getText(R.string.TextMoreGame));
		setContentView(wv);
	}

}
