/*
 * Contract each ad provider view implements so ADFactory can forward show, hide, offer, lifecycle
 * and payment calls to it.
 */
package com.drarorix;

public interface IFAdView {

	public abstract void hideAD();

	public abstract void showOffer(final String commonString, final int needPoint,
			final int returnPoint, final int showType);

	public abstract void showAD(final int position );

	public abstract void onResume();

	public abstract void onPause();

	public abstract void onDestroy();

	public abstract void PaySuccess();

}
