/*
 * Robolectric tests of the launcher on a tall h2000dp screen, so all three section rows are laid
 * out. seed resets Host to the three-station catalogue and stores local favorites three, one and
 * recent station three. The tests check each row's title and stations. They check that the recent
 * station becomes current with a PLAY intent started for it, and that a signed-in user's stored
 * favorites replace the local ones. They also check that the saved night mode is applied at app
 * start and that tapping a row opens its DetailActivity.
 */
package com.garlenex.siamdio

import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.recyclerview.widget.RecyclerView
import com.garlenex.siamdio.helpers.NightModeHelper
import com.garlenex.siamdio.util.UserManager
import com.google.firebase.auth.FirebaseAuth
import com.garlenex.siamdio.core.Station
import com.google.firebase.example.fireeats.kotlin.model.Radio
import com.google.firebase.example.fireeats.kotlin.util.RadioUtil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class MainActivityTest {

    @Before
    fun seed() {
        Host.reset(Host.CATALOGUE)
        RuntimeEnvironment.getApplication().getSharedPreferences("app-pref", Context.MODE_PRIVATE).edit()
            .putString("favorite", "[\"three\",\"one\"]").putString("recently", "\"three\"").commit()
    }

    /**
     * Launched the way the home screen would launch it.
     */
    private fun start() = Robolectric.buildActivity(MainActivity::class.java,
        Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get()

    private fun row(activity: MainActivity, position: Int) =
        activity.findViewById<RecyclerView>(R.id.main_recycler_view).findViewHolderForAdapterPosition(position)!!.itemView

    private fun stations(activity: MainActivity, position: Int): List<String> {
        val list = row(activity, position).findViewById<RecyclerView>(R.id.radio_menu_recycler_view)
        // The row adapter's private list field is read by reflection, cut to itemCount, and mapped
        // to ids.
        val field = list.adapter!!.javaClass.getDeclaredField("list").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        return (field.get(list.adapter) as List<Radio>).take(list.adapter!!.itemCount).map { it.id!! }
    }

    @Test
    fun startListsSectionsAndResumesTheRecentStation() {
        val activity = start()
        Host.idle()

        assertEquals("Popular", row(activity, 0).findViewById<TextView>(R.id.title_text_view).text)
        // Popular follows played 50, 30, 10; likes below follow favorited 7, 5, 3.
        assertEquals(listOf("two", "three", "one"), stations(activity, 0))
        assertEquals("Favorites", row(activity, 1).findViewById<TextView>(R.id.title_text_view).text)
        assertEquals(listOf("three", "one"), stations(activity, 1))
        assertEquals("Likes", row(activity, 2).findViewById<TextView>(R.id.title_text_view).text)
        assertEquals(listOf("one", "two", "three"), stations(activity, 2))

        // The recent station from seed becomes current, and a PLAY intent carrying it waits for
        // the service.
        assertEquals("three", RadioUtil.radio.value!!.id)
        val play = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        assertEquals("com.garlenex.siamdio.action.PLAY", play.action)
        assertEquals("Three Jazz", play.getParcelableExtra<Station>("STATION")!!.stationName)
    }

    @Test
    fun aSignedInUsersStoredFavoritesReplaceTheLocalOnes() {
        RuntimeEnvironment.getApplication().getSharedPreferences("app-pref", Context.MODE_PRIVATE).edit()
            .putString("favorite", "[\"two\"]").commit()
        // user-1 matches the users document in Host.CATALOGUE, whose favorites are three, one.
        FirebaseAuth.getInstance().signInWithCustomToken("user-1")
        val activity = start()
        Host.idle()

        assertEquals("user-1", RadioUtil.currentUser.value!!.uid)
        assertEquals(listOf("three", "one"), UserManager.instance.favorites)
        // The user's favorites are also written back to local storage in the same JSON form.
        assertEquals("[\"three\",\"one\"]", RuntimeEnvironment.getApplication()
            .getSharedPreferences("app-pref", Context.MODE_PRIVATE).getString("favorite", null))
        assertEquals(listOf("three", "one"), stations(activity, 1))
    }

    @Test
    fun theSavedNightModeIsApplied() {
        val app = RuntimeEnvironment.getApplication()
        // The mode is stored first, and SDApplication.onCreate is then run again so the test can
        // see it applied.
        app.getSharedPreferences("app-pref", Context.MODE_PRIVATE).edit()
            .putInt(NightModeHelper.NIGHT_MODE, AppCompatDelegate.MODE_NIGHT_YES).commit()
        (app as SDApplication).onCreate()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        // The default night mode is process-wide, so it is put back for later tests.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
    }

    @Test
    fun choosingASectionOpensItsDetail() {
        val activity = start()
        Host.idle()
        row(activity, 2).findViewById<TextView>(R.id.title_text_view).performClick()

        val detail = shadowOf(activity).nextStartedActivity
        assertEquals(DetailActivity::class.java.name, detail.component!!.className)
        // The section arrives as its JSON string.
        assertEquals("\"like\"", detail.getStringExtra(DetailActivity.KEY_APP_MENU))
    }
}
