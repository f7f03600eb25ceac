/*
 * Exercises PlayerService and the shared PlayerManager under Robolectric on the Host catalogue,
 * whose popular list runs two, three, one by position. A tap starts playback, shows the
 * notification with its single action and writes counts to Firestore. The tests then drive pause
 * and resume, the next and previous actions and the notification's delete intent. Each start
 * intent is followed by Host.runServices before any assertion.
 */
package com.garlenex.siamdio

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.garlenex.siamdio.model.UserInfo
import com.garlenex.siamdio.util.PlayerManager
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.example.fireeats.kotlin.model.Radio
import com.google.firebase.firestore.FirebaseFirestore
import com.garlenex.siamdio.util.UserManager
import com.google.firebase.example.fireeats.kotlin.util.RadioUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlayerServiceTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun seed() = Host.reset(Host.CATALOGUE)

    /**
     * Null when notification id 1 is not posted, which is how the dismiss test sees it removed.
     */
    private fun notification(): Notification? =
        (app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            .activeNotifications.firstOrNull { it.id == 1 }?.notification

    private fun send(action: String) {
        app.startService(Intent(app, PlayerService::class.java).setAction(action))
        // Runs the pending service work, so the action has taken effect before the caller asserts.
        Host.runServices()
    }

    @Test
    fun aTappedStationPlays() {
        FirebaseAuth.getInstance().signInWithCustomToken("user-1")
        // Position 1 is "three", whose stream url and Three Jazz title appear below.
        val service = Host.tap(Host.detail("popular"), 1)

        val player = PlayerManager.instance.player!!
        assertEquals(Uri.parse("http://localhost:9/three"), player.currentMediaItem!!.playbackProperties!!.uri)
        assertTrue(player.playWhenReady)
        assertEquals(true, PlayerManager.instance.isPlaying.value)
        assertEquals("Three Jazz", notification()!!.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Stop", notification()!!.actions.single().title)
        // While playing the service stays in the foreground; pause takes it out but keeps the
        // notification, now with a Play action.
        assertFalse(shadowOf(service).isForegroundStopped)
        assertEquals("three", UserManager.instance.recently)
        // The manager keeps the whole list the station was tapped from, in the same order.
        assertEquals(listOf("two", "three", "one"), PlayerManager.instance.radios.map { it.id })
        val firestore = FirebaseFirestore.getInstance()
        assertEquals(31, firestore.collection("radios").document("three").get().result!!.toObject(Radio::class.java)!!.played)
        assertEquals("three", firestore.collection("users").document("user-1").get().result!!.toObject(UserInfo::class.java)!!.recently)
    }

    @Test
    fun pauseAndResume() {
        val service = Host.tap(Host.detail("popular"), 0)

        PlayerManager.instance.pause()
        Host.runServices()
        assertFalse(PlayerManager.instance.player!!.playWhenReady)
        assertEquals(false, PlayerManager.instance.isPlaying.value)
        assertEquals("Play", notification()!!.actions.single().title)
        assertTrue(shadowOf(service).isForegroundStopped)

        PlayerManager.instance.resume()
        Host.runServices()
        assertTrue(PlayerManager.instance.player!!.playWhenReady)
        assertEquals(true, PlayerManager.instance.isPlaying.value)
        assertEquals("Stop", notification()!!.actions.single().title)
        assertFalse(shadowOf(service).isForegroundStopped)
    }

    @Test
    fun nextAndPreviousFollowTheList() {
        // Starts on "one", the last of [two, three, one]. Next wraps to "two", then previous goes
        // back to "one" and again to "three", so both ends wrap around.
        Host.tap(Host.detail("popular"), 2)

        send(PlayerService.ACTION_NEXT)
        assertEquals("two", RadioUtil.radio.value!!.id)
        assertEquals(Uri.parse("http://localhost:9/two"), PlayerManager.instance.player!!.currentMediaItem!!.playbackProperties!!.uri)
        send(PlayerService.ACTION_PREVIOUS)
        send(PlayerService.ACTION_PREVIOUS)
        assertEquals("three", RadioUtil.radio.value!!.id)
        assertEquals("Three Jazz", notification()!!.extras.getString(Notification.EXTRA_TITLE))
    }

    @Test
    fun dismissFromTheNotificationStops() {
        val service = Host.tap(Host.detail("popular"), 0)

        // Replays the notification's delete intent as a service start, as dismissing the
        // notification would.
        app.startService(shadowOf(notification()!!.deleteIntent).savedIntent)
        Host.runServices()
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertNull(notification())
        // Stopping releases the player entirely, leaving PlayerManager with none.
        assertNull(PlayerManager.instance.player)
        assertEquals(false, PlayerManager.instance.isPlaying.value)
    }
}
