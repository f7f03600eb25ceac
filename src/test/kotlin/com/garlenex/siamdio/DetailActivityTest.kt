/*
 * Robolectric tests of DetailActivity, each starting from Host.reset on the three-station
 * catalogue. They check each section's order and that favorites added later are appended and
 * unknown ids skipped. They also check that subscriptions end on stop and destroy and resume
 * afterwards, the player card's visibility and click, the play button's toggling against a real
 * local stream, and the tablet layout. names reads names from the list's view holders, so it sees
 * only rows that are laid out.
 */
package com.garlenex.siamdio

import android.content.Context
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.garlenex.siamdio.util.PlayerManager
import com.garlenex.siamdio.util.UserManager
import com.google.firebase.example.fireeats.kotlin.util.RadioUtil
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class DetailActivityTest {

    private fun names(detail: DetailActivity): List<String> {
        val list = detail.findViewById<RecyclerView>(R.id.detail_recycler_view)
        return (0 until list.adapter!!.itemCount).map {
            list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.radio_list_name_text_view).text.toString()
        }
    }

    /**
     * The resource id the button's current drawable came from, which tells the play and pause
     * icons apart.
     */
    private fun icon(button: ImageButton) = shadowOf(button.drawable).createdFromResId

    @Test
    fun eachSectionListsItsStations() {
        Host.reset(Host.CATALOGUE)
        // Local favorites are a JSON array under favorite in app-pref, and their order is the
        // list's order.
        RuntimeEnvironment.getApplication().getSharedPreferences("app-pref", Context.MODE_PRIVATE).edit()
            .putString("favorite", "[\"three\",\"one\"]").commit()

        // Popular goes by played (50, 30, 10) and likes by favorited (7, 5, 3), both high to low.
        assertEquals(listOf("Two Rock", "Three Jazz", "One FM"), names(Host.detail("popular")))
        assertEquals(listOf("One FM", "Two Rock", "Three Jazz"), names(Host.detail("like")))
        val favorites = Host.detail("favorite")
        assertEquals(listOf("Three Jazz", "One FM"), names(favorites))
        assertEquals("Favorites", favorites.findViewById<com.google.android.material.appbar.CollapsingToolbarLayout>(R.id.detail_toolbar_layout).title)

        // A favorite added while the list is open is appended at the end once the main looper
        // runs.
        UserManager.instance.favorite("two")
        Host.idle()
        assertEquals(listOf("Three Jazz", "One FM", "Two Rock"), names(favorites))
    }

    @Test
    fun aRemovedStationIsSkipped() {
        Host.reset(Host.CATALOGUE)
        // gone is not in the catalogue, neither as a favorite nor as the recent station.
        RuntimeEnvironment.getApplication().getSharedPreferences("app-pref", Context.MODE_PRIVATE).edit()
            .putString("favorite", "[\"gone\",\"one\"]").putString("recently", "\"gone\"").commit()

        val favorites = Host.detail("favorite")
        // A recent station that does not exist is not restored, so no radio is current.
        assertNull(RadioUtil.radio.value)
        assertEquals(listOf("One FM"), names(favorites))

        UserManager.instance.favorite("two")
        Host.idle()
        assertEquals(listOf("One FM", "Two Rock"), names(favorites))
    }

    @Test
    fun leavingStopsTheListenersAndComingBackRestartsThem() {
        Host.reset(Host.CATALOGUE)
        Host.loadCatalogue()
        val screen = Robolectric.buildActivity(DetailActivity::class.java,
            android.content.Intent(RuntimeEnvironment.getApplication(), DetailActivity::class.java)
                .putExtra(DetailActivity.KEY_APP_MENU, "\"popular\"")).setup()
        // Waits until the activity has subscribed to the current radio.
        Host.await { RadioUtil.radio.hasObservers() }

        screen.pause().stop()
        // After stop the activity no longer listens, so the station set next is seen only on
        // resume, through the latest value the subject keeps.
        assertFalse(RadioUtil.radio.hasObservers())
        RadioUtil.set(RadioUtil.radioBy("one")!!)
        screen.restart().resume()
        val name = screen.get().findViewById<TextView>(R.id.detail_name_text_view)
        Host.await { name.text == "One FM" }
        assertEquals("One FM", name.text)

        screen.pause().stop().destroy()
        // After destroy none of the three streams has an observer left.
        assertFalse(RadioUtil.radio.hasObservers() || PlayerManager.instance.favorites.hasObservers()
            || PlayerManager.instance.isPlaying.hasObservers())
    }

    @Test
    fun thePlayerCardShowsWithACurrentStationAndOpensThePlayer() {
        Host.reset(Host.CATALOGUE)
        val detail = Host.detail("popular")
        val card = detail.findViewById<CardView>(R.id.detail_player_view)
        assertEquals(View.GONE, card.visibility)

        // Row 2 of the popular list is One FM, the least played.
        Host.tap(detail, 2)
        Host.idle()
        assertEquals(View.VISIBLE, card.visibility)
        assertEquals("One FM", detail.findViewById<TextView>(R.id.detail_name_text_view).text)

        card.performClick()
        assertEquals(PlayerActivity::class.java.name, shadowOf(detail).nextStartedActivity.component!!.className)
    }

    @Test
    fun thePlayButtonToggles() {
        // A stream that ExoPlayer really plays: ten seconds of silent 8 kHz, 8-bit mono WAV.
        val samples = 80_000
        val wav = Buffer().writeUtf8("RIFF").writeIntLe(36 + samples).writeUtf8("WAVEfmt ").writeIntLe(16)
            .writeShortLe(1).writeShortLe(1).writeIntLe(8000).writeIntLe(8000).writeShortLe(1).writeShortLe(8)
            .writeUtf8("data").writeIntLe(samples).write(ByteArray(samples) { 0x80.toByte() })
        val server = MockWebServer()
        server.enqueue(MockResponse().setHeader("Content-Type", "audio/wav").setBody(wav))
        server.start()
        // The catalogue's stream base is swapped for the mock server's address, so row 0, Two
        // Rock, streams the WAV.
        Host.reset(Host.CATALOGUE.replace("http://localhost:9/", server.url("/").toString()))
        val detail = Host.detail("popular")
        val button = detail.findViewById<ImageButton>(R.id.detail_play_button)

        Host.tap(detail, 0)
        // Waits until ExoPlayer really plays, which needs await to run the background threads and
        // move the clock.
        Host.await { PlayerManager.instance.player!!.isPlaying }
        assertEquals(R.drawable.exo_icon_pause, icon(button))

        button.performClick()
        // runServices hands the button's service intent to PlayerService before play-when-ready is
        // checked.
        Host.runServices()
        assertFalse(PlayerManager.instance.player!!.playWhenReady)
        assertEquals(R.drawable.exo_icon_play, icon(button))

        button.performClick()
        Host.runServices()
        assertTrue(PlayerManager.instance.player!!.playWhenReady)
        assertEquals(R.drawable.exo_icon_pause, icon(button))
        server.shutdown()
    }

    @Test
    @Config(qualifiers = "sw600dp")
    fun tabletsGetTheirLayoutAndMayRotate() {
        Host.reset(Host.CATALOGUE)
        val detail = Host.detail("popular")
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, detail.requestedOrientation)
        val density = detail.resources.displayMetrics.density
        // On sw600dp the card is 480 dp wide, turned into pixels here by the density.
        assertEquals((480 * density).toInt(), detail.findViewById<CardView>(R.id.detail_player_view).layoutParams.width)
    }
}
