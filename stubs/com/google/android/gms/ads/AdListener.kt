// Stand-in for the Google Mobile Ads SDK (ad service, not rebuilt): no ad ever loads.
package com.google.android.gms.ads

abstract class AdListener {
    open fun onAdClosed() {}
    open fun onAdFailedToLoad(errorCode: Int) {}
    open fun onAdLoaded() {}
    open fun onAdOpened() {}
    open fun onAdLeftApplication() {}
    open fun onAdClicked() {}
}
