/*
 * Seeds Host with the chosen catalogue, launches MainActivity, runs pending service work, then
 * walks the main list, printing each row's title, subtitle and station names. Active notifications
 * are listed next, and the whole window is drawn into a bitmap. NATIVE graphics mode makes that
 * drawing produce real pixels, and the h800dp qualifier gives a tall screen so more rows are laid
 * out.
 */
package com.garlenex.siamdio

import android.app.NotificationManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app under Robolectric, its Android host here, from the launcher intent on the sample
 * catalogue (stubs/catalogue.json, or the file that -Dcatalogue names); prints what the screen
 * shows and saves it to target/start-screen.png.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h800dp")
class StartApp {

    @Test
    fun start() {
        // A relative path by default, so it resolves against the directory the test runs in.
        Host.reset(File(System.getProperty("catalogue", "stubs/catalogue.json")).readText())
        val launch = RuntimeEnvironment.getApplication().packageManager
            .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID)!!
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        Host.runServices()

        val menu = activity.findViewById<RecyclerView>(R.id.main_recycler_view)
        // childCount covers only the rows that are laid out, not every adapter item, so rows below
        // the screen are not printed.
        for (i in 0 until menu.childCount) {
            val row = menu.getChildAt(i)
            println("== " + row.findViewById<TextView>(R.id.title_text_view).text + " (" +
                row.findViewById<TextView>(R.id.sub_title_text_view).text + ")")
            val stations = row.findViewById<RecyclerView>(R.id.radio_menu_recycler_view)
            for (j in 0 until stations.childCount) {
                // Items without a name view print as [card].
                val name = stations.getChildAt(j).findViewById<TextView?>(R.id.radio_list_name_text_view)
                println("   " + (name?.text ?: "[card]"))
            }
        }
        val notifications = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notifications.activeNotifications.forEach {
            println("notification: " + it.notification.extras.getCharSequence("android.title"))
        }

        val screen = activity.window.decorView
        // createBitmap throws if the laid-out window has zero width or height.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen saved to target/start-screen.png")
    }
}
