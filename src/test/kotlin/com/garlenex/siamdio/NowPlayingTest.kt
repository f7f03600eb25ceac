/*
 * Checks the now-playing panel of the player screen against a MockWebServer that answers for three
 * song-lookup services and for the music search. seed points each station's now_playing base_url
 * and the MUSIC_SEARCH_URL property at that server, and stop undoes both. A tap then makes the app
 * fetch the song and search for it. The dispatcher echoes the search term back as the track name,
 * so each test sees exactly what text the app searched for.
 */
package com.garlenex.siamdio

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.google.firebase.example.fireeats.kotlin.util.RadioUtil
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.net.URLDecoder
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class NowPlayingTest {

    /**
     * A new server for each test, since JUnit builds a new instance of the class for every test
     * method.
     */
    private val server = MockWebServer()

    /** The now-playing services in their JSON shapes; the music search names its track by the term. */
    private val answers = object : Dispatcher() {
        override fun dispatch(request: RecordedRequest): MockResponse {
            val path = request.path!!
            // Paths are matched exactly, query included, so any change in parameter order or
            // naming falls through to the 500 answer, as the down station's lookup does.
            val body = when {
                path == "/bec/?r=api/radionowplaying&id=42" ->
                    """{"nowPlaying": {"nowSong": {"artist": "Bec Artist", "name": "Bec Song"}}}"""
                path == "/atime/4/playing" ->
                    """{"data": {"audio": {"description": "Atime Artist", "title": "Atime Song"}}}"""
                path == "/cool/index.php?r=api/getsonginfo" ->
                    """{"results": {"songData": {"artist": "Cool Artist", "song": "Cool Song"}}}"""
                // The term is the rest of the path, URL-decoded. For bec the test expects "Bec
                // Artist Bec Song" back as the track name, so that must be the term the app sends.
                path.startsWith("/music/search?media=music&entity=musicTrack&country=TH&limit=20&term=") -> {
                    val term = URLDecoder.decode(path.substringAfter("term="), "UTF-8")
                    """{"results": [{"trackId": "1", "artistName": "Found", "trackName": "$term",
                       "artworkUrl100": "${server.url("/art/100x100bb.jpg")}", "trackViewUrl": ""}]}"""
                }
                else -> return MockResponse().setResponseCode(500)
            }
            return MockResponse().setBody(body)
        }
    }

    @Before
    fun seed() {
        server.dispatcher = answers
        server.start()
        System.setProperty(PlayerService.MUSIC_SEARCH_URL, server.url("/music/").toString())
        // bec's radio_id 42 and atime's channel_id 4 reappear in the paths the dispatcher expects.
        // cool and down give only a base_url, and both are asked at index.php?r=api/getsonginfo.
        fun station(id: String, nowPlaying: String) =
            """"$id": {"name": "$id", "sub_name": "", "url": "http://localhost:9/$id", "played": 1, "now_playing": $nowPlaying}"""
        Host.reset("""{"radios": {
            ${station("bec", """{"base_url": "${server.url("/bec/")}", "radio_id": "42"}""")},
            ${station("atime", """{"base_url": "${server.url("/atime/")}", "channel_id": "4"}""")},
            ${station("cool", """{"base_url": "${server.url("/cool/")}"}""")},
            ${station("down", """{"base_url": "${server.url("/down/")}"}""")} }}""")
    }

    @After
    fun stop() {
        // Cleared so that later tests do not send music searches to a server that has been shut
        // down.
        System.clearProperty(PlayerService.MUSIC_SEARCH_URL)
        server.shutdown()
    }

    /**
     * Position of the station in RadioUtil.snapshots, passed to Host.tap; -1 when no station has
     * that id.
     */
    private fun stationAt(id: String) = RadioUtil.snapshots.indexOfFirst { it.id == id }

    @Test
    fun thePlayerScreenShowsTheSongOnAir() {
        val detail = Host.detail("popular")
        for ((id, song) in listOf("bec" to "Bec Artist Bec Song", "atime" to "Atime Artist Atime Song",
                "cool" to "Cool Artist Cool Song")) {
            Host.tap(detail, stationAt(id))
            val player = Robolectric.buildActivity(PlayerActivity::class.java).setup().get()
            val panel = player.findViewById<FrameLayout>(R.id.player_now_song_view)
            // The lookup and search go over HTTP, so the panel turns visible only some time after
            // setup returns.
            Host.await { panel.visibility == View.VISIBLE }
            assertEquals(song, player.findViewById<TextView>(R.id.player_song_name_text_view).text)
            assertEquals("Found", player.findViewById<TextView>(R.id.player_song_sub_name_text_view).text)
        }
    }

    @Test
    fun aFailedLookupLeavesThePanelHidden() {
        val detail = Host.detail("popular")
        // skip(1) drops the first value the stream gives this subscriber, so only what arrives
        // after the tap is counted.
        val lookups = RadioUtil.metadata.skip(1).test()
        Host.tap(detail, stationAt("down"))
        val player = Robolectric.buildActivity(PlayerActivity::class.java).setup().get()

        // Waits up to five seconds for the first request, proving the failing lookup was made
        // before its outcome is checked.
        assertEquals("/down/index.php?r=api/getsonginfo", server.takeRequest(5, TimeUnit.SECONDS)!!.path)
        Host.await { lookups.valueCount() > 0 }
        // A failed lookup publishes one empty string and leaves no song set.
        assertEquals(listOf(""), lookups.values())
        assertNull(RadioUtil.song)
        assertEquals(View.GONE, player.findViewById<FrameLayout>(R.id.player_now_song_view).visibility)
    }
}
