/*
 * Singleton that drives playback by sending PLAY and STOP intents to PlayerService and exposes
 * shared state through BehaviorSubjects. The selected station always comes from RadioUtil.radio.
 * play, favorite and unFavorite log an analytics event for that station and then hand off to
 * RadioUtil. play still starts the service when nothing is selected, while favorite and unFavorite
 * then do nothing.
 */
package com.garlenex.siamdio.util

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.garlenex.siamdio.PlayerService
import com.garlenex.siamdio.core.Station
import com.google.android.exoplayer2.ExoPlayer
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.example.fireeats.kotlin.model.Radio
import com.google.firebase.example.fireeats.kotlin.util.RadioUtil
import io.reactivex.subjects.BehaviorSubject

class PlayerManager private constructor() {

    /**
     * This is captured once, at construction, and the !! throws if Contextor.init has not run yet.
     */
    private val mContext: Context = Contextor.getInstance().context!!

    private val firebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(Contextor.getInstance().context!!)

    /**
     * The JVM names on this accessor and on the two marked below avoid signature clashes with the
     * explicit getPlayer, setRadios and isPlaying functions.
     */
    @get:JvmName("player")
    var player: ExoPlayer? = null

    @set:JvmName("radios")
    var radios: ArrayList<Radio> = ArrayList()

    /**
     * UserManager pushes the current list here after each change, and late subscribers receive the
     * latest list first.
     */
    var favorites: BehaviorSubject<ArrayList<String>> = BehaviorSubject.create()

    var playerState: BehaviorSubject<Int> = BehaviorSubject.create()

    @get:JvmName("isPlayingSubject")
    var isPlaying: BehaviorSubject<Boolean> = BehaviorSubject.create()

    fun getPlayer(): ExoPlayer? = player

    fun setRadios(list: ArrayList<Radio>) { radios = list }

    fun isPlaying(): BehaviorSubject<Boolean> = isPlaying

    /**
     * This reads UserManager's id list directly, not the favorites subject, so it reflects the
     * list at the moment of the call.
     */
    fun isFavorited(radio: Radio): Boolean {
        return UserManager.getInstance().favorites.contains(radio.id)
    }

    fun play() {
        val intent = Intent(mContext, PlayerService::class.java)
        intent.action = "com.garlenex.siamdio.action.PLAY"
        // The STATION extra wraps whatever RadioUtil.radio holds, even null, because it is built
        // before the null check below.
        intent.putExtra("STATION", Station(RadioUtil.radio.value))
        mContext.startService(intent)

        // The analytics event and RadioUtil.playRadio run only when a radio is selected.
        val radio = RadioUtil.radio.value
        if (radio != null) {
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, radio.id)
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, radio.name)
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image")
            firebaseAnalytics.logEvent("radio_play", bundle)
            RadioUtil.playRadio()
        }
    }

    /**
     * This sends the same PLAY action as play but without a STATION extra, with no analytics and
     * with no RadioUtil call.
     */
    fun resume() {
        val intent = Intent(mContext, PlayerService::class.java)
        intent.action = "com.garlenex.siamdio.action.PLAY"
        mContext.startService(intent)
    }

    /**
     * Pausing is sent to the service as the STOP action.
     */
    fun pause() {
        val intent = Intent(mContext, PlayerService::class.java)
        intent.action = "com.garlenex.siamdio.action.STOP"
        mContext.startService(intent)
    }

    /**
     * This logs radio_favorite for the selected radio and then delegates to RadioUtil.favorite.
     */
    fun favorite() {
        val radio = RadioUtil.radio.value
        if (radio != null) {
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, radio.id)
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, radio.name)
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image")
            firebaseAnalytics.logEvent("radio_favorite", bundle)
            RadioUtil.favorite()
        }
    }

    /**
     * This logs radio_unfavorite for the selected radio and then delegates to
     * RadioUtil.unFavorite.
     */
    fun unFavorite() {
        val radio = RadioUtil.radio.value
        if (radio != null) {
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, radio.id)
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, radio.name)
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image")
            firebaseAnalytics.logEvent("radio_unfavorite", bundle)
            RadioUtil.unFavorite()
        }
    }

    companion object {
        private var created: PlayerManager? = null

        val instance: PlayerManager
            @JvmName("instance") get() = getInstance()

        /**
         * The instance is created on the first call and reused afterwards.
         */
        fun getInstance(): PlayerManager {
            if (created == null) {
                created = PlayerManager()
            }
            return created as PlayerManager
        }
    }
}
