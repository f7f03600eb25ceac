package com.garlenex.siamdio.helpers

import android.content.Context

import androidx.appcompat.app.AppCompatDelegate

import com.garlenex.siamdio.util.UserManager

/**
 * Night mode kept in the app's preferences; an unset value follows the system.
 */
object NightModeHelper {

    const val NIGHT_MODE = "night_mode"

    fun restoreSavedState(context: Context) {
        val mode = context.getSharedPreferences(UserManager.APP, Context.MODE_PRIVATE)
            .getInt(NIGHT_MODE, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        AppCompatDelegate.setDefaultNightMode(mode)
    }
}
