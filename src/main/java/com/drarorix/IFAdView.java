package com.drarorix;

public interface IFAdView {

	public abstract void hideAD();

	public abstract void showOffer(final String purchase, final int point,
			final int count, final int callbackParam);

	public abstract void showAD(final int aptype );

	public abstract void onResume();

	public abstract void onPause();

	public abstract void onDestroy();

	public abstract void PaySuccess();

}
