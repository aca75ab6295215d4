// Stand-in for the 91 platform SDK's order (sign-in and billing, not served here).
package com.nd.commplatform.entry;

public class NdBuyInfo {

	private String mSerial;
	private String mProductId;
	private String mProductName;
	private double mProductPrice;
	private int mCount;
	private String mDescription;

	public void setSerial(String serial) {
		mSerial = serial;
	}

	public void setProductId(String productId) {
		mProductId = productId;
	}

	public void setProductName(String productName) {
		mProductName = productName;
	}

	public void setProductPrice(double productPrice) {
		mProductPrice = productPrice;
	}

	public void setCount(int count) {
		mCount = count;
	}

	public void setDesription(String description) {
		mDescription = description;
	}

	@Override
	public String toString() {
		return "serial=" + mSerial + " product=" + mProductId + " name=" + mProductName
				+ " price=" + mProductPrice + " count=" + mCount + " desc=" + mDescription;
	}
}
