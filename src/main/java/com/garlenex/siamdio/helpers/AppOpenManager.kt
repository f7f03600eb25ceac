/*
 * Keeps at most one app open ad loaded and shows it each time the whole process comes back to the
 * foreground. The constructor registers for two kinds of events. Activity callbacks track the
 * activity an ad is shown over. The process lifecycle ON_START calls showAdIfAvailable. That
 * method either shows the cached ad, clearing it and fetching a replacement when it is dismissed,
 * or starts a fetch when no usable ad exists. fetchAd stores a loaded ad with its load time, and
 * isAdAvailable treats an ad older than four hours as unusable.
 */
package com.garlenex.siamdio.helpers

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner

import com.garlenex.siamdio.SDApplication
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd

import java.util.Date

/** Loads app open ads and shows them when the app comes to the foreground. */
class AppOpenManager (myApplication: SDApplication)
    : LifecycleObserver, Application.ActivityLifecycleCallbacks {

    /**
     * Cached ad; it is null until a load succeeds and becomes null again after the shown ad is
     * dismissed.
     */
    private var appOpenAd: AppOpenAd? = null
    private lateinit var loadCallback: AppOpenAd.AppOpenAdLoadCallback
    /**
     * Last started or resumed activity, used as the host for show; any destroyed activity resets
     * it to null.
     */
    private var currentActivity: Activity? = null
    /**
     * Set only once the ad actually appears, so a second ON_START while it is on screen does not
     * show another.
     */
    private var isShowingAd = false
    /**
     * Epoch milliseconds of the last successful load; it is 0 before any load, while appOpenAd is
     * still null, so isAdAvailable stays false.
     */
    private var loadTime: Long = 0
    private var myApplication = myApplication

    companion object {
        private const val LOG_TAG = "AppOpenManager"
        private const val AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000"
    }

    /**
     * The process observer gets ON_START once per return of the app to the foreground, not once
     * per activity.
     */
    init {
        myApplication.registerActivityLifecycleCallbacks(this)
        val lifecycle = ProcessLifecycleOwner.get().lifecycle
        lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        showAdIfAvailable()
        Log.d(LOG_TAG, "onStart")
    }

    fun showAdIfAvailable() {
        // Only show ad if there is not already an app open ad currently showing
        // and an ad is available.
        if (!isShowingAd && isAdAvailable()) {
            Log.d(LOG_TAG, "Will show ad.")
            val fullScreenContentCallback: FullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    // The ad must be cleared before fetchAd, otherwise isAdAvailable would still
                    // be true and the fetch would return without loading.
                    appOpenAd = null
                    isShowingAd = false
                    fetchAd()
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {}

                override fun onAdShowedFullScreenContent() {
                    isShowingAd = true
                }
            }
            appOpenAd?.show(currentActivity, fullScreenContentCallback)
        } else {
            Log.d(LOG_TAG, "Can not show ad.")
            // A missing or expired ad triggers a load here, so the next foreground can have one
            // ready.
            fetchAd()
        }
    }

    fun fetchAd() {
        // Have unused ad, no need to fetch another.
        if (isAdAvailable()) {
            return
        }

        loadCallback = object : AppOpenAd.AppOpenAdLoadCallback() {
            override fun onAppOpenAdLoaded(ad: AppOpenAd) {
                appOpenAd = ad
                loadTime = Date().time
            }

            override fun onAppOpenAdFailedToLoad(loadAdError: LoadAdError) {}
        }
        val request = getAdRequest()
        // The load is asynchronous and the callback fills appOpenAd later, so the ad requested
        // here is never the one shown in this call.
        AppOpenAd.load(
            myApplication, AD_UNIT_ID, request,
            AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback
        )
    }

    /** Creates and returns ad request.  */
    private fun getAdRequest(): AdRequest {
        return AdRequest.Builder().build()
    }

    /** Utility method to check if ad was loaded less than n hours ago.  */
    private fun wasLoadTimeLessThanNHoursAgo(numHours: Long): Boolean {
        // Example: an ad loaded 3 hours ago gives 10,800,000 ms, below 4 × 3,600,000 = 14,400,000,
        // so this is true; at 5 hours it is false.
        val dateDifference = Date().time - loadTime
        val numMilliSecondsPerHour: Long = 3600000
        return dateDifference < numMilliSecondsPerHour * numHours
    }

    /** Check if ad exists and can be shown.  */
    fun isAdAvailable(): Boolean {
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4)
    }

    // ------------------------------------------
    // ActivityLifecycleCallback methods.
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityStopped(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {}

    override
    fun onActivityDestroyed(activity: Activity) {
        currentActivity = null
    }

}
