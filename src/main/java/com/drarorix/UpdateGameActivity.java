/*
 * Shows a non-cancelable horizontal progress dialog while the VersionCheckThread shared through
 * Cocos2dxActivity downloads an update. The activity registers itself as that thread's handler,
 * then starts the update. downloadProgress moves the bar and downloadOver closes the screen. The
 * Cancel button or Home key stops the update and finishes the activity.
 */
package com.drarorix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.drarorix.cocos2d.R;

import org.cocos2dx.lib.Cocos2dxActivity;

public class UpdateGameActivity extends Activity implements VersionCheckThread.VersionCheckUpdateHandler {
	
	private static VersionCheckThread mVersionCheckThread = null;
	private ProgressDialog mProgressDialog;
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The thread must already exist in Cocos2dxActivity; the handler is set before startUpdate
		// so the first progress report arrives here.
		mVersionCheckThread = Cocos2dxActivity.mVersionCheckThread;
		mVersionCheckThread.setUpdateHandler(this);
		
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setTitle(R.string.TextUpdateProcessTitle);
		mProgressDialog.setMessage(this.getResources().getText(R.string.TextUpdateProcessMsg));
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setCancelable(false);  
		mProgressDialog.setButton(this.getResources().getText(R.string.TextCancel),new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which) {
						mVersionCheckThread.stopUpdate();
						finish();
					}
				}
		);
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {  
	        public boolean onKey(DialogInterface dialog, final int  keyCode, KeyEvent event)
	        {  
	        	// Every key except the two volume keys is consumed, so Back cannot close the
	        	// dialog while downloading.
	        	boolean result = true;
	            switch(keyCode) {
		            case KeyEvent.KEYCODE_VOLUME_UP:
		            case KeyEvent.KEYCODE_VOLUME_DOWN:
		                result = false;
		                break;
		            case KeyEvent.KEYCODE_HOME:
	                	Log.i(ANDROID_TAG, "================== exit ====================");
	                	mVersionCheckThread.stopUpdate();
	                	mProgressDialog.dismiss();
	                	UpdateGameActivity.this.finish();
	    				break;
	                default:  
	                    break;
	            }  
	            return result;  
	        }
	    }); 
		
		// raise the dialog to a system window type before it is shown: the type can't change after
		mProgressDialog.getWindow().setType(2004);
		mProgressDialog.show();
		mVersionCheckThread.startUpdate();
	}
	
	
	@Override
	public void downloadProgress(long progress, long totalSize) {
		// 显示下载信息
		if (mProgressDialog != null) {
			// Sizes are cast to int; the maximum is reset only when the reported total differs,
			// e.g. a first report of total 2048 sets max 2048 once.
			if(mProgressDialog.getMax() != totalSize )
				mProgressDialog.setMax((int) totalSize);
			
			mProgressDialog.setProgress((int) progress);
		}
	}

	@Override
	public void downloadOver() {
		// 下载完成
		mProgressDialog.dismiss();
		this.finish();
	}
	private String ANDROID_TAG = "UpdateGameActivity";
}
