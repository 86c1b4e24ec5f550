// Stand-in for the Google Mobile Ads listener: the ad service is not rebuilt here (see AdView).
package com.google.android.gms.ads;

/**
 * Unlike the SDK class, this has no onAdOpened callback.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
