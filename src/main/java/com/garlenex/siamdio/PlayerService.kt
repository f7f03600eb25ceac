/*
 * Runs playback as a media browser service: onCreate makes one ExoPlayer and one
 * MediaSessionCompat and publishes the player through PlayerManager. Session callbacks and started
 * intents both lead into play, resume, pause, skip and dismiss. Each change of play-when-ready
 * goes through playingChanged, which updates the session state, PlayerManager.isPlaying, the
 * notification and the song lookup. While a station plays, lookUpSong polls its now-playing
 * service and the music search and writes the first hit to RadioUtil. Browsers get a root with
 * three sections whose children are built from RadioUtil.snapshots through catalogue().
 */
package com.garlenex.siamdio

import android.content.Intent
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat.MediaItem
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

import androidx.media.MediaBrowserServiceCompat

import com.garlenex.siamdio.core.Station
import com.garlenex.siamdio.helpers.NotificationHelper
import com.garlenex.siamdio.model.Song
import com.garlenex.siamdio.services.AppleMusicService
import com.garlenex.siamdio.services.AtimeService
import com.garlenex.siamdio.services.BECService
import com.garlenex.siamdio.services.CoolismService
import com.garlenex.siamdio.util.PlayerManager
import com.google.android.exoplayer2.MediaItem as PlayerItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.firebase.example.fireeats.kotlin.model.NowPlaying
import com.google.firebase.example.fireeats.kotlin.model.Radio
import com.google.firebase.example.fireeats.kotlin.util.RadioUtil

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

import java.util.concurrent.TimeUnit

/**
 * Plays the stations through ExoPlayer, keeps their notification and media session, serves the
 * catalogue to media browsers and looks up the song on air while a station plays.
 */
class PlayerService : MediaBrowserServiceCompat() {

    /**
     * Made in onCreate and released in onDestroy; PlayerManager.instance.player points at it in
     * between.
     */
    private lateinit var player: SimpleExoPlayer
    private lateinit var session: MediaSessionCompat
    /**
     * The station last passed to play; skip and playingChanged read it, and while it is null the
     * notification and lookups are left alone.
     */
    private var station: Station? = null
    /**
     * The running song lookup, disposed before each new one and on destroy, so at most one poll
     * runs at a time.
     */
    private var lookups: Disposable? = null

    override fun onCreate() {
        super.onCreate()
        player = SimpleExoPlayer.Builder(this).build()
        // Playing follows the user's wish to play, as ExoPlayer's own controls do, so a station
        // that is still buffering already shows as playing.
        player.addListener(object : Player.Listener {
            override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
                playingChanged(playWhenReady)
            }
        })
        PlayerManager.instance.player = player

        session = MediaSessionCompat(this, "PlayerService")
        session.setCallback(object : MediaSessionCompat.Callback() {
            override fun onPlay() = resume()
            override fun onPause() = pause()
            override fun onSkipToNext() = skip(1)
            override fun onSkipToPrevious() = skip(-1)
            override fun onPlayFromMediaId(mediaId: String, extras: Bundle?) {
                // An id missing from the browser catalogue does nothing. The callback does not
                // call play: RadioUtil.set picks the radio and PlayerManager's skip list becomes
                // the whole catalogue; MediaBrowserTest delivers the PLAY intent that follows.
                if (RadioUtil.index(catalogue(), mediaId) < 0) return
                RadioUtil.radioBy(mediaId)?.let {
                    PlayerManager.instance.radios = RadioUtil.snapshots
                    RadioUtil.set(it)
                }
            }
        })
        session.isActive = true
        sessionToken = session.sessionToken
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            // ACTION_PLAY with a STATION extra switches stations; without one it only resumes. A
            // null or unknown action is ignored.
            ACTION_PLAY -> intent.getParcelableExtra<Station>("STATION")?.let { play(it) } ?: resume()
            ACTION_STOP -> pause()
            ACTION_NEXT -> skip(1)
            ACTION_PREVIOUS -> skip(-1)
            ACTION_DISMISS -> dismiss()
        }
        // START_NOT_STICKY: a killed service is not restarted with a null intent.
        return START_NOT_STICKY
    }

    private fun play(next: Station) {
        station = next
        player.setMediaItem(PlayerItem.fromUri(next.streamUri))
        player.prepare()
        // Setting play-when-ready to a value it already has fires no listener, so playingChanged
        // is called directly to refresh the notification and restart the lookup for the new
        // station.
        if (player.playWhenReady) playingChanged(true) else player.playWhenReady = true
    }

    private fun resume() {
        player.playWhenReady = true
    }

    private fun pause() {
        player.playWhenReady = false
    }

    /** Plays the station after (1) or before (-1) the current one in the list the adapters hand over. */
    private fun skip(step: Int) {
        val radios = PlayerManager.instance.radios
        val index = radios.indexOfFirst { it.id == station?.stationId }
        if (index < 0) return
        // Adding radios.size keeps the value non-negative before the modulo, so skipping wraps
        // both ways: with 3 radios, step -1 from index 0 gives (0 - 1 + 3) % 3 = 2, and step 1
        // from index 2 gives (2 + 1 + 3) % 3 = 0.
        RadioUtil.set(radios[(index + step + radios.size) % radios.size])
    }

    private fun dismiss() {
        player.playWhenReady = false
        player.stop()
        // Passing true also removes the notification before the service stops itself.
        stopForeground(true)
        stopSelf()
    }

    private fun playingChanged(playing: Boolean) {
        val state = if (playing) PlaybackStateCompat.STATE_PLAYING else PlaybackStateCompat.STATE_PAUSED
        // The position is unknown for a live stream; ACTIONS lists the same commands the session
        // callback handles.
        session.setPlaybackState(PlaybackStateCompat.Builder().setActions(ACTIONS)
            .setState(state, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1f).build())
        PlayerManager.instance.isPlaying.onNext(playing)
        // The old lookup is dropped on every change, so pausing stops polling and playing again
        // starts a fresh poll.
        lookups?.dispose()
        val current = station ?: return
        current.playbackState = state
        if (playing) {
            NotificationHelper.show(this, session, current)
            // An unknown station id, or a radio without now_playing data, leaves lookups null.
            lookups = lookUpSong(RadioUtil.radioBy(current.stationId ?: "")?.now_playing)
        } else {
            NotificationHelper.update(this, current, session)
        }
    }

    /**
     * Asks the station's now-playing service for the artist and track at once and then every
     * LOOKUP_SECONDS; the music search's first answer becomes RadioUtil.song. No answer leaves it
     * null.
     */
    private fun lookUpSong(nowPlaying: NowPlaying?): Disposable? {
        val baseUrl = nowPlaying?.base_url ?: return null
        val onAir = retrofit(baseUrl)
        val music = retrofit(System.getProperty(MUSIC_SEARCH_URL, "https://itunes.apple.com/"))
            .create(AppleMusicService::class.java)
        // interval(0, ...) fires at once and then every LOOKUP_SECONDS; each tick runs one
        // now-playing request followed by one search.
        return Observable.interval(0, LOOKUP_SECONDS, TimeUnit.SECONDS)
            .flatMap {
                // An error in either request becomes an empty list inside the inner chain, so one
                // failed tick clears the song but does not end the interval.
                nowPlaying(onAir, nowPlaying)
                    .flatMap { music.searchMusic(it.first + " " + it.second) }
                    .map { it.data }
                    .onErrorReturnItem(emptyList<Song>())
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { songs ->
                RadioUtil.song = songs.firstOrNull()
                // An empty title is sent when nothing was found, so listeners still get a value.
                RadioUtil.metadata.onNext(RadioUtil.song?.trackName ?: "")
            }
    }

    /**
     * The artist and track from the service that the fields select: a radio id asks BEC, a channel
     * id asks Atime (3 chill, 4 efm, 5 green), and otherwise Coolism answers for its one station.
     */
    private fun nowPlaying(retrofit: Retrofit, nowPlaying: NowPlaying): Observable<Pair<String, String>> {
        // radio_id wins when both ids are set; with neither, Coolism is asked.
        nowPlaying.radio_id?.let { id ->
            return retrofit.create(BECService::class.java).searchMusic(id)
                .map { it.data.info.artist to it.data.info.trackName }
        }
        nowPlaying.channel_id?.let { channel ->
            val atime = retrofit.create(AtimeService::class.java)
            // Any other channel errors, and lookUpSong turns that into an empty result.
            val result = when (channel) {
                "3" -> atime.chill()
                "4" -> atime.efm()
                "5" -> atime.green()
                else -> Observable.error(IllegalArgumentException("No channel $channel"))
            }
            return result.map { it.data.info.artist to it.data.info.trackName }
        }
        return retrofit.create(CoolismService::class.java).getNowPlaying()
            .map { it.data.info.artist to it.data.info.trackName }
    }

    /**
     * A new Retrofit is built for each base URL on each lookUpSong call, with Gson bodies and
     * RxJava2 Observables.
     */
    private fun retrofit(baseUrl: String): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()

    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?): BrowserRoot =
        BrowserRoot(ROOT, null)

    override fun onLoadChildren(parentId: String, result: Result<MutableList<MediaItem>>) {
        if (parentId == ROOT) {
            result.sendResult(SECTIONS.mapTo(ArrayList()) { (id, title) ->
                MediaItem(MediaDescriptionCompat.Builder().setMediaId(id).setTitle(getString(title)).build(),
                    MediaItem.FLAG_BROWSABLE)
            })
        } else {
            // Any other id is treated as a section; MediaBrowserTest expects __LIKES__ to give
            // one, two, three and unknown favorite ids to be dropped.
            result.sendResult(RadioUtil.getStations(parentId, catalogue())
                .mapTo(ArrayList()) { MediaItem(it.description, MediaItem.FLAG_PLAYABLE) })
        }
    }

    /** The catalogue as the media browser and Station(MediaMetadataCompat) read it. */
    private fun catalogue(): List<MediaMetadataCompat> = RadioUtil.snapshots.map { radio: Radio ->
        MediaMetadataCompat.Builder()
            .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, radio.id)
            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, radio.name)
            .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, radio.sub_name)
            .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, radio.url)
            .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, radio.image_url)
            .putLong("METADATA_CUSTOM_KEY_PLAYED", radio.played.toLong())
            .putLong("METADATA_CUSTOM_KEY_LIKES", radio.favorited.toLong())
            .build()
    }

    /**
     * The lookup stops first, then PlayerManager stops pointing at the player, and only then are
     * the player and session released.
     */
    override fun onDestroy() {
        lookups?.dispose()
        PlayerManager.instance.player = null
        player.release()
        session.release()
        super.onDestroy()
    }

    companion object {
        const val ACTION_PLAY = "com.garlenex.siamdio.action.PLAY"
        const val ACTION_STOP = "com.garlenex.siamdio.action.STOP"
        const val ACTION_NEXT = "com.garlenex.siamdio.action.NEXT"
        const val ACTION_PREVIOUS = "com.garlenex.siamdio.action.PREVIOUS"
        const val ACTION_DISMISS = "com.garlenex.siamdio.action.DISMISS"
        /** The system property that points the music search elsewhere, as runs and tests do. */
        const val MUSIC_SEARCH_URL = "siamdio.music_search_url"
        const val LOOKUP_SECONDS = 30L
        /**
         * The browser root id; onLoadChildren treats every other parentId as a section.
         */
        private const val ROOT = "__ROOT__"
        private val SECTIONS = listOf("__POPULARS__" to R.string.menu_populars,
            "__LIKES__" to R.string.menu_likes, "__FAVORITES__" to R.string.menu_favorites)
        /**
         * These match the callbacks set in onCreate.
         */
        private const val ACTIONS = PlaybackStateCompat.ACTION_PLAY or PlaybackStateCompat.ACTION_PAUSE or
            PlaybackStateCompat.ACTION_SKIP_TO_NEXT or PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS or
            PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
    }
}
