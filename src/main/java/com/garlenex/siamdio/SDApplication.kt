/*
 * Sets up app-wide state once at process start. Contextor gets the application context that
 * activities use for colours, the saved night mode is restored, the Mobile Ads SDK is initialised
 * and then AppOpenManager is created.
 */
package com.garlenex.siamdio

import android.app.Application

import com.garlenex.siamdio.helpers.AppOpenManager
import com.garlenex.siamdio.helpers.NightModeHelper
import com.garlenex.siamdio.util.Contextor
import com.google.android.gms.ads.MobileAds

class SDApplication : Application() {

  private lateinit var appOpenManager: AppOpenManager

  override fun onCreate() {
    super.onCreate()
    Contextor.instance.init(this)
    NightModeHelper.restoreSavedState(this)

    // Initialize the Google Mobile Ads SDK.
    MobileAds.initialize(this) {}

    appOpenManager = AppOpenManager(this)
  }
}
