/*
 * Drives the player screen under Robolectric on the catalogue that Host.reset seeds before each
 * test; position 0 of the popular list is the station "two", shown as Two Rock. The tests open the
 * player from the playback notification and toggle the heart button, which updates the user's
 * favorites, the station's favorited count and a store rating prompt. They also check the YouTube
 * search for the current song and how the screen drops and regains its stream observers across
 * pause, stop, restart and destroy.
 */
package com.garlenex.siamdio

import android.content.Intent
import android.net.Uri
import android.widget.ImageButton
import android.widget.TextView
import com.garlenex.siamdio.model.Song
import com.garlenex.siamdio.util.UserManager
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.example.fireeats.kotlin.model.Radio
import com.google.firebase.example.fireeats.kotlin.util.RadioUtil
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlayerActivityTest {

    @Before
    fun seed() = Host.reset(Host.CATALOGUE)

    private fun player() = Robolectric.buildActivity(PlayerActivity::class.java).setup().get()

    /**
     * Reads the result at once with result!!. This works because the in-memory Firestore under
     * stubs returns tasks that are already complete.
     */
    private fun document(collection: String, id: String) =
        FirebaseFirestore.getInstance().collection(collection).document(id).get().result!!

    @Test
    fun theNotificationOpensThePlayerOnItsStation() {
        Host.tap(Host.detail("popular"), 0)
        val app = RuntimeEnvironment.getApplication()
        // Id 1 is the notification posted once a station is tapped; its content intent is replayed
        // to start MainActivity.
        val notification = shadowOf(app.getSystemService(android.app.NotificationManager::class.java)).getNotification(1)
        val main = Robolectric.buildActivity(MainActivity::class.java,
            shadowOf(notification.contentIntent).savedIntent).setup().get()

        // MainActivity, started from that intent, goes on to start PlayerActivity.
        assertEquals(PlayerActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        val player = player()
        assertEquals("Two Rock", player.findViewById<TextView>(R.id.player_name_text_view).text)
        assertEquals("Classic rock", player.findViewById<TextView>(R.id.player_sub_name_text_view).text)
    }

    @Test
    fun theHeartTogglesTheFavoriteAndRatesOncePerVersion() {
        // The stub takes the token as the user id, so the user document checked below is
        // users/user-1.
        FirebaseAuth.getInstance().signInWithCustomToken("user-1")
        Host.tap(Host.detail("popular"), 0)
        val player = player()
        val heart = player.findViewById<ImageButton>(R.id.player_fav_button)

        // First tap: favorites become ["two"] and favorited rises to 6. arrayUnion appends "two"
        // after the stored "three" and "one". A market intent opens once, and currentVersion is
        // recorded as "2.1".
        heart.performClick()
        Host.idle()
        assertEquals(listOf("two"), UserManager.instance.favorites)
        assertEquals(R.drawable.baseline_favorite_24, shadowOf(heart.drawable).createdFromResId)
        assertEquals(6, document("radios", "two").toObject(Radio::class.java)!!.favorited)
        assertEquals(listOf("three", "one", "two"), document("users", "user-1").toObject(com.garlenex.siamdio.model.UserInfo::class.java)!!.favorites)
        val store = shadowOf(player).nextStartedActivity
        assertEquals(Uri.parse("market://details?id=com.garlenex.siamdio"), store.data)
        assertEquals("2.1", UserManager.instance.currentVersion)

        // Second tap undoes the favorite: "two" leaves both lists and favorited drops back to 5.
        // No second store prompt appears, since this version is already recorded.
        heart.performClick()
        Host.idle()
        assertEquals(listOf<String>(), UserManager.instance.favorites)
        assertEquals(listOf("three", "one"), document("users", "user-1").toObject(com.garlenex.siamdio.model.UserInfo::class.java)!!.favorites)
        assertEquals(R.drawable.baseline_favorite_border_24, shadowOf(heart.drawable).createdFromResId)
        assertEquals(5, document("radios", "two").toObject(Radio::class.java)!!.favorited)
        assertNull(shadowOf(player).nextStartedActivity)
    }

    @Test
    fun youtubeSearchesTheCurrentSong() {
        Host.tap(Host.detail("popular"), 0)
        // Set before the screen is built, so the YouTube button searches for this song.
        RadioUtil.song = Song("1", "Band", "My Song", "", "")
        val player = player()

        player.findViewById<ImageButton>(R.id.youtube_button).performClick()
        val youtube = shadowOf(player).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, youtube.action)
        // Song name, a hyphen, then the artist, with the space encoded as %20.
        assertEquals("https://www.youtube.com/results?search_query=My%20Song-Band", youtube.dataString)
    }

    @Test
    fun leavingStopsTheListenersAndComingBackRestartsThem() {
        Host.loadCatalogue()
        // Sets the station directly instead of tapping one in a list.
        RadioUtil.set(RadioUtil.radioBy("two")!!)
        val screen = Robolectric.buildActivity(PlayerActivity::class.java).setup()
        // Waits because the subscription may not be in place yet when setup returns.
        Host.await { RadioUtil.metadata.hasObservers() }

        screen.pause().stop()
        assertFalse(RadioUtil.metadata.hasObservers())
        // Changed while the screen is stopped. The name showing One FM after restart proves the
        // screen subscribes again and reads the current station.
        RadioUtil.set(RadioUtil.radioBy("one")!!)
        screen.restart().resume()
        val name = screen.get().findViewById<TextView>(R.id.player_name_text_view)
        Host.await { name.text == "One FM" }
        assertEquals("One FM", name.text)

        screen.pause().stop().destroy()
        // After destroy, none of the three streams may keep an observer that would still hold the
        // screen.
        assertFalse(RadioUtil.radio.hasObservers() || RadioUtil.metadata.hasObservers()
            || com.garlenex.siamdio.util.PlayerManager.instance.isPlaying.hasObservers())
    }
}
