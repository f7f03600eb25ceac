/*
 * Singleton that keeps the favorite radio ids, a recently value and a current version string in
 * memory. It mirrors each value as JSON into the app-pref SharedPreferences file. Construction
 * runs load, so saved values are restored the first time getInstance is called. Each setter
 * updates the field first and then writes it with apply, which finishes the disk write in the
 * background. Favorite changes are also pushed to PlayerManager's favorites subject.
 */
package com.garlenex.siamdio.util

import android.content.Context
import com.google.gson.Gson

class UserManager private constructor() {

    /**
     * This requires Contextor.init to have run, or the !! throws during construction.
     */
    private val mContext: Context = Contextor.getInstance().context!!

    var favorites: ArrayList<String> = ArrayList()

    var recently: String? = null

    var currentVersion: String? = null

    /**
     * This stores the caller's list object itself, not a copy, then persists it and emits it.
     */
    fun favorites(all: ArrayList<String>) {
        this.favorites = all
        val json = Gson().toJson(favorites)
        val editor = mContext.getSharedPreferences(APP, Context.MODE_PRIVATE).edit()
        editor.putString(FAVORITE, json)
        editor.apply()
        PlayerManager.getInstance().favorites.onNext(this.favorites)
    }

    /**
     * This toggles membership: with ["a","b"], id "a" leaves ["b"], while "c" gives ["a","b","c"].
     * The same list instance is emitted after every change.
     */
    fun favorite(radioId: String) {
        if (this.favorites.contains(radioId)) {
            this.favorites.remove(radioId)
        } else {
            this.favorites.add(radioId)
        }
        val json = Gson().toJson(favorites)
        val editor = mContext.getSharedPreferences(APP, Context.MODE_PRIVATE).edit()
        editor.putString(FAVORITE, json)
        editor.apply()
        PlayerManager.getInstance().favorites.onNext(this.favorites)
    }

    /**
     * The value is saved JSON-encoded, so abc is stored with surrounding quotes, and loadRecently
     * decodes it back.
     */
    fun set(recently: String) {
        this.recently = recently
        val json = Gson().toJson(recently)
        val editor = mContext.getSharedPreferences(APP, Context.MODE_PRIVATE).edit()
        editor.putString(RECENTLY, json)
        editor.apply()
    }

    fun current(version: String) {
        this.currentVersion = version
        val json = Gson().toJson(currentVersion)
        val editor = mContext.getSharedPreferences(APP, Context.MODE_PRIVATE).edit()
        editor.putString(CURRENT_VERSION, json)
        editor.apply()
    }

    /**
     * Each loader keeps the field's default when its key is missing or its JSON fails to parse,
     * because the exceptions are swallowed.
     */
    private fun load() {
        loadRecently()
        loadFavorites()
        loadCurrentVersion()
    }

    private fun loadRecently() {
        val json = mContext.getSharedPreferences(APP, Context.MODE_PRIVATE).getString(RECENTLY, null)
        if (json != null) {
            try {
                this.recently = Gson().fromJson(json, String::class.java)
            } catch (ex: Exception) {
            }
        }
    }

    private fun loadCurrentVersion() {
        val json = mContext.getSharedPreferences(APP, Context.MODE_PRIVATE).getString(CURRENT_VERSION, null)
        if (json != null) {
            try {
                this.currentVersion = Gson().fromJson(json, String::class.java)
            } catch (ex: Exception) {
            }
        }
    }

    private fun loadFavorites() {
        val json = mContext.getSharedPreferences(APP, Context.MODE_PRIVATE).getString(FAVORITE, null)
        if (json != null) {
            try {
                this.favorites = Gson().fromJson(json, ArrayList<String>()::class.java)
            } catch (ex: Exception) {
            }
        }
    }

    /**
     * This clears favorites through favorites(), which persists the empty list and notifies
     * PlayerManager. The recently value and the version are left unchanged.
     */
    fun signout() {
        this.favorites(ArrayList())
        PlayerManager.getInstance().favorites.onNext(this.favorites)
    }

    companion object {
        const val APP = "app-pref"
        const val FAVORITE = "favorite"
        const val RECENTLY = "recently"
        const val CURRENT_VERSION = "current_version"
        private var created: UserManager? = null

        val instance: UserManager
            @JvmName("instance") get() = getInstance()

        /**
         * The first call constructs the instance, and that construction loads the stored
         * preferences.
         */
        fun getInstance(): UserManager {
            if (created == null) {
                created = UserManager()
            }
            return created as UserManager
        }
    }

    /**
     * This block runs after the property initialisers above it, because Kotlin runs initialisers
     * in textual order. That order means mContext is set before load runs, and the loaded values
     * are not overwritten by the field defaults.
     */
    init {
        this.load()
    }
}
