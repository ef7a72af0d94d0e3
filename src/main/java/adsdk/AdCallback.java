/*
 * Declares a native method that passes an offer score to native code.
 */
package adsdk;

public class AdCallback {
	public static native void offerActiveSuccess(int score);
}
