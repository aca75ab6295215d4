/*
 * Integer codes for ad providers, used as map keys by ADFactory.
 */
package com.drarorix;

interface ADType {
	public static final int YOUMI = 0;
	public static final int WOOBOO = 1;
	public static final int ND = 2;
}
