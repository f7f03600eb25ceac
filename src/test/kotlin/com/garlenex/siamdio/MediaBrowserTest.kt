/*
 * Robolectric tests of PlayerService as a media browser and a session target, on the three-station
 * catalogue loaded in seed. children collects what onLoadChildren sends through a BrowseResult.
 * service starts and returns the running PlayerService. sessionCallback reaches the platform
 * callback behind the compat session by reflection, so controller commands can be sent straight to
 * it.
 */
package com.garlenex.siamdio

import android.support.v4.media.MediaBrowserCompat.MediaItem
import android.content.Intent
import android.media.session.MediaSession
import android.support.v4.media.session.MediaSessionCompat
import androidx.media.BrowseResult
import com.garlenex.siamdio.util.PlayerManager
import com.garlenex.siamdio.util.UserManager
import com.google.firebase.example.fireeats.kotlin.util.RadioUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MediaBrowserTest {

    @Before
    fun seed() {
        Host.reset(Host.CATALOGUE)
        Host.loadCatalogue()
    }

    private fun children(service: PlayerService, parentId: String): List<MediaItem> {
        val result = BrowseResult<MutableList<MediaItem>>()
        service.onLoadChildren(parentId, result)
        return result.sent!!
    }

    /** The one service instance, as a browser's binding or a started intent reaches it. */
    private fun service(): PlayerService {
        val app = RuntimeEnvironment.getApplication()
        // An intent with no action only creates the service; onStartCommand ignores it.
        app.startService(Intent(app, PlayerService::class.java))
        return Host.runServices()!!
    }

    /** The callback that the system's media session service calls for a controller (not run by Robolectric). */
    private fun sessionCallback(service: PlayerService): MediaSession.Callback {
        val session = PlayerService::class.java.getDeclaredField("session").run { isAccessible = true; get(service) }
        val handler = MediaSession::class.java.getDeclaredField("mCallback")
            .run { isAccessible = true; get((session as MediaSessionCompat).mediaSession) }
        return handler.javaClass.getDeclaredField("mCallback").run { isAccessible = true; get(handler) } as MediaSession.Callback
    }

    @Test
    fun sectionsAndTheirChildrenInOrder() {
        val service = service()

        val root = service.onGetRoot("client", 0, null)!!.rootId
        val sections = children(service, root)
        assertEquals(listOf("__POPULARS__", "__LIKES__", "__FAVORITES__"), sections.map { it.mediaId })
        assertTrue(sections.all { it.isBrowsable })

        val likes = children(service, "__LIKES__")
        // Likes come in favorited order, 7, 5, 3.
        assertEquals(listOf("one", "two", "three"), likes.map { it.mediaId })
        assertEquals("One FM", likes[0].description.title)
        assertTrue(likes.all { it.isPlayable })

        // gone is not a catalogue id, so the favorites section leaves it out.
        UserManager.instance.favorites(arrayListOf("gone", "one"))
        assertEquals(listOf("one"), children(service, "__FAVORITES__").map { it.mediaId })
    }

    @Test
    fun playingAMediaIdFromTheSession() {
        val service = service()
        val controls = sessionCallback(service)

        controls.onPlayFromMediaId("one", null)
        Host.idle()
        // The session only sets the radio; runServices delivers the PLAY intent that follows,
        // which gives the player its stream URL.
        Host.runServices()
        assertEquals("one", RadioUtil.radio.value!!.id)
        assertEquals("http://localhost:9/one", PlayerManager.instance.player!!.currentMediaItem!!.playbackProperties!!.uri.toString())

        // Next from one reaches two, since onPlayFromMediaId made the whole catalogue the skip
        // list and two follows one there.
        controls.onSkipToNext()
        Host.idle()
        Host.runServices()
        assertEquals("two", RadioUtil.radio.value!!.id)
    }
}
