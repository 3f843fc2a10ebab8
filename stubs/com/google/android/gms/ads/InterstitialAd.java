// Stand-in for the ad service's interstitial: every load answers "no ad" to its listener.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	public static final int ERROR_CODE_NO_FILL = 3;

	private AdListener mListener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
	}

	public void loadAd(AdRequest request) {
		if (mListener != null) mListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
