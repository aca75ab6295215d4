package com.drarorix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.drarorix.cocos2d.R;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Shows download progress for the shared VersionCheckThread. It closes when the download ends, on
 * the Cancel button, or on Home.
 */
public class UpdateGameActivity extends Activity implements VersionCheckThread.VersionCheckUpdateHandler {
	
	private static VersionCheckThread mVersionCheckThread = null;
	private ProgressDialog mProcessDialog;
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The thread is read from a static field of Cocos2dxActivity and must be set before this
		// activity starts.
		mVersionCheckThread = Cocos2dxActivity.mVersionCheckThread;
		// Registered before startUpdate so the first progress callback reaches this screen.
		mVersionCheckThread.setUpdateHandler(this);
		
		mProcessDialog = new ProgressDialog(this);
		mProcessDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProcessDialog.setTitle(R.string.TextUpdateProcessTitle);
		mProcessDialog.setMessage(this.getResources().getText(R.string.TextUpdateProcessMsg));
		mProcessDialog.setIndeterminate(false);
		mProcessDialog.setCancelable(false);  
		mProcessDialog.setButton(this.getResources().getText(R.string.TextCancel),new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which) {
						mVersionCheckThread.stopUpdate();
						finish();
					}
				}
		);
		// Consumes every key except volume up and down. Home also stops the update and closes the
		// screen.
		mProcessDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {  
	        public boolean onKey(DialogInterface dialog, final int  keyCode, KeyEvent event)
	        {  
	        	boolean result = true;
	            switch(keyCode) {
		            case KeyEvent.KEYCODE_VOLUME_UP:
		            case KeyEvent.KEYCODE_VOLUME_DOWN:
		                result = false;
		                break;
		            case KeyEvent.KEYCODE_HOME:
	                	Log.i(ANDROID_TAG, "================== exit ====================");
	                	mVersionCheckThread.stopUpdate();
	                	mProcessDialog.dismiss();
	                	UpdateGameActivity.this.finish();
	    				break;
	                default:  
	                    break;
	            }  
	            return result;  
	        }
	    }); 
		
		// raise the dialog to a system window type before it is shown: the type can't change after
		mProcessDialog.getWindow().setType(2004);
		mProcessDialog.show();
		mVersionCheckThread.startUpdate();
	}
	
	
	@Override
	public void downloadProcess(long process, long totalSize) {
		// 显示下载信息
		if (mProcessDialog != null) {
			// Max changes only when the total changes. Both sizes are cast to int for the dialog.
			if(mProcessDialog.getMax() != totalSize )
				mProcessDialog.setMax((int) totalSize);
			
			mProcessDialog.setProgress((int) process);
		}
	}

	@Override
	public void downloadOver() {
		// 下载完成
		mProcessDialog.dismiss();
		this.finish();
	}
	private String ANDROID_TAG = "UpdateGameActivity";
}
