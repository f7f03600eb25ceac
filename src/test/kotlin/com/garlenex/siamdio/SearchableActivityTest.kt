/*
 * Types queries into the search screen and reads the station names bound in its list, then taps a
 * result. The radio becomes the tapped station and PlayerManager's list becomes the filtered
 * results. The screen finishes, and the stream plays once services run.
 */
package com.garlenex.siamdio

import android.net.Uri
import android.widget.SearchView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlenex.siamdio.util.PlayerManager
import com.google.firebase.example.fireeats.kotlin.util.RadioUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchableActivityTest {

    @Test
    fun typingFiltersAndATapPlaysAndCloses() {
        Host.reset(Host.CATALOGUE)
        Host.loadCatalogue()
        val search = Robolectric.buildActivity(SearchableActivity::class.java).setup().get()
        val query = search.findViewById<SearchView>(R.id.search_view)
        val list = search.findViewById<RecyclerView>(R.id.search_recycler_view)
        // Idles first so filtering and layout finish; every position needs a bound view holder or
        // the !! throws.
        fun names(): List<String> {
            Host.idle()
            return (0 until list.adapter!!.itemCount).map {
                list.findViewHolderForAdapterPosition(it)!!.itemView
                    .findViewById<TextView>(R.id.radio_list_name_text_view).text.toString()
            }
        }

        // Matching ignores case, results keep the order of the full list, and an empty query
        // brings every station back.
        query.setQuery("fm", false)
        assertEquals(listOf("Three Jazz", "One FM"), names())
        query.setQuery("ROCK", false)
        assertEquals(listOf("Two Rock"), names())
        query.setQuery("", false)
        assertEquals(listOf("Two Rock", "Three Jazz", "One FM"), names())

        query.setQuery("jazz", false)
        names()
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals("three", RadioUtil.radio.value!!.id)
        // Only the one filtered station remains in the play list.
        assertEquals(listOf("three"), PlayerManager.instance.radios.map { it.id })
        assertTrue(search.isFinishing)
        Host.runServices()
        assertEquals(Uri.parse("http://localhost:9/three"), PlayerManager.instance.player!!.currentMediaItem!!.playbackProperties!!.uri)
    }
}
