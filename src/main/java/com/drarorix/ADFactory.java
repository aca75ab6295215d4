/*
 * Keeps at most one ad view for each ad type code and sends each call on to every view created so
 * far. showAD and showOffer first create the view for the requested type through CreateAdView,
 * then broadcast to all views. hideAD, the lifecycle calls and PaySuccess only reach views that
 * already exist. So a type receives onResume, onPause and onDestroy only after it has been shown
 * at least once.
 */
package com.drarorix;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

public class ADFactory {
	
	Cocos2dxActivity mGameActivity = null;
	/**
	 * Raw map from autoboxed int ad type to IFAdView, so containsKey(adtype) matches the key
	 * stored by put in CreateAdView.
	 */
	Map mAdViews = null;
	
	public ADFactory(Cocos2dxActivity gameActivity) {
		mGameActivity = gameActivity;
		mAdViews = new HashMap();
	}
	
	/**
	 * Returns early if the type already has a view, so repeated show calls reuse one instance.
	 * Types other than YOUMI and ND, WOOBOO included, leave the map unchanged.
	 */
	protected void CreateAdView(int adtype){
		if( mAdViews.containsKey(adtype) ){
			return;
		}
		IFAdView adview = null; 
		switch (adtype) {
		case ADType.YOUMI:
			adview = new YoumiView(mGameActivity );
			break;
		case ADType.ND:
			adview = new NdView(mGameActivity);
		default:
			break;
		}
		
		if( adview != null ){
			mAdViews.put(adtype, adview);
		}
	}
	
	/**
	 * position goes to every stored view, not only the one for adtype. After showAD(p, YOUMI) and
	 * then showAD(p, ND), the second call shows both views.
	 */
	public void showAD(final int position, final int adtype) {
		CreateAdView( adtype );
		
		Iterator adviews = mAdViews.keySet().iterator();
		while( adviews.hasNext()){
			Object key = adviews.next();
			IFAdView itemview = (IFAdView)mAdViews.get(key);
			itemview.showAD(position);
		}
	}
	
	public void hideAD() {
		Iterator adviews = mAdViews.keySet().iterator();
		while( adviews.hasNext()){
			Object key = adviews.next();
			IFAdView itemview = (IFAdView)mAdViews.get(key);
			itemview.hideAD();
		}
	}
	
	public void showOffer(final String commonString, final int needPoint,
			final int returnPoint, final int showType, final int adtype) {	
		CreateAdView(adtype);
		
		Iterator adviews = mAdViews.keySet().iterator();
		while( adviews.hasNext()){
			Object key = adviews.next();
			IFAdView itemview = (IFAdView)mAdViews.get(key);
			itemview.showOffer(commonString, needPoint, returnPoint, showType);
		}
	}
	
	public void onResume() {
		Iterator adviews = mAdViews.keySet().iterator();
		while( adviews.hasNext()){
			Object key = adviews.next();
			IFAdView itemview = (IFAdView)mAdViews.get(key);
			itemview.onResume();
		}
	}
	
	public void onPause() {
		Iterator adviews = mAdViews.keySet().iterator();
		while( adviews.hasNext()){
			Object key = adviews.next();
			IFAdView itemview = (IFAdView)mAdViews.get(key);
			itemview.onPause();
		}
	}
	
	public void onDestroy() {
		Iterator adviews = mAdViews.keySet().iterator();
		while( adviews.hasNext()){
			Object key = adviews.next();
			IFAdView itemview = (IFAdView)mAdViews.get(key);
			itemview.onDestroy();
		}
	}
	
	public void PaySuccess() {
		Iterator adviews = mAdViews.keySet().iterator();
		while( adviews.hasNext()){
			Object key = adviews.next();
			IFAdView itemview = (IFAdView)mAdViews.get(key);
			itemview.PaySuccess();
		}
	}
}
