package com.garlenex.siamdio

import android.app.Service
import android.content.ContentProvider
import android.content.Intent
import android.os.Looper
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import androidx.recyclerview.widget.RecyclerView
import com.garlenex.siamdio.util.PlayerManager
import com.garlenex.siamdio.util.UserManager
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.example.fireeats.kotlin.util.RadioUtil
import com.google.firebase.firestore.FirebaseFirestore
import io.reactivex.subjects.BehaviorSubject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import java.io.File
import java.time.Duration

/**
 * Does the host's part that Robolectric leaves out: the manifest's providers, a fresh process
 * state for each test, and the delivery of started services' intents.
 */
object Host {

    private var service: ServiceController<PlayerService>? = null

    /** A new process: the Firestore replacement seeded from [data], no user, empty singletons. */
    fun reset(data: String) {
        // The last test's service stops, and with it its player and song lookups.
        service?.destroy()
        service = null
        val file = File.createTempFile("firestore", ".json").apply { writeText(data); deleteOnExit() }
        System.setProperty(FirebaseFirestore.DATA_PROPERTY, file.path)
        clear(FirebaseFirestore::class.java, "instance")
        clear(PlayerManager::class.java, "created")
        clear(UserManager::class.java, "created")
        set(RadioUtil, "firestore", FirebaseFirestore.getInstance())
        RadioUtil.snapshots = arrayListOf()
        RadioUtil.radio = BehaviorSubject.create()
        RadioUtil.metadata = BehaviorSubject.create()
        RadioUtil.currentUser = BehaviorSubject.create()
        RadioUtil.song = null
        FirebaseAuth.getInstance().signOut()
        @Suppress("UNCHECKED_CAST")
        Robolectric.setupContentProvider(Class.forName("coil.util.CoilContentProvider") as Class<ContentProvider>)
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java)
    }

    /** Hands each intent started for PlayerService to it, as Android would. */
    fun runServices(): PlayerService? {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        while (true) {
            val intent: Intent = app.nextStartedService ?: break
            val controller = service ?: Robolectric.buildService(PlayerService::class.java, intent).create()
            service = controller
            controller.withIntent(intent).startCommand(0, 0)
            if (shadowOf(controller.get() as Service).isStoppedBySelf) {
                controller.destroy()
                service = null
            }
            idle()
        }
        return service?.get()
    }

    /** The catalogue loaded, as the launcher does. */
    fun loadCatalogue() {
        RadioUtil.getRadios {}
        idle()
    }

    /** The catalogue loaded and a detail list of [type] opened on it. */
    fun detail(type: String): DetailActivity {
        loadCatalogue()
        val intent = Intent(RuntimeEnvironment.getApplication(), DetailActivity::class.java)
            .putExtra(DetailActivity.KEY_APP_MENU, "\"$type\"")
        return Robolectric.buildActivity(DetailActivity::class.java, intent).setup().get()
    }

    /** Taps row [position] of a detail list and lets the service take the station. */
    fun tap(detail: DetailActivity, position: Int): PlayerService {
        detail.findViewById<RecyclerView>(R.id.detail_recycler_view)
            .findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        return runServices()!!
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets background work (HTTP, Rx io threads) reach the main thread, for up to 10 s. */
    fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            idle()
            if (done()) return
            Thread.sleep(20)
            // The player's own thread waits on the clock, which Robolectric moves only when told.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
    }

    private fun clear(owner: Class<*>, field: String) = owner.getDeclaredField(field).run {
        isAccessible = true
        set(null, null)
    }

    private fun set(owner: Any, field: String, value: Any) = owner.javaClass.getDeclaredField(field).run {
        isAccessible = true
        set(owner, value)
    }

    /** A small catalogue: played 50 > 30 > 10, favorited 7 > 5 > 3, and a signed-in user's document. */
    const val CATALOGUE = """{
      "radios": {
        "one": {"name": "One FM", "sub_name": "Pop hits", "url": "http://localhost:9/one", "image_url": "", "played": 10, "favorited": 7},
        "two": {"name": "Two Rock", "sub_name": "Classic rock", "url": "http://localhost:9/two", "image_url": "", "played": 50, "favorited": 5},
        "three": {"name": "Three Jazz", "sub_name": "Smooth FM", "url": "http://localhost:9/three", "image_url": "", "played": 30, "favorited": 3}
      },
      "users": {
        "user-1": {"favorites": ["three", "one"], "recently": "two"}
      }
    }"""
}
