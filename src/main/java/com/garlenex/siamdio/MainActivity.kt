/*
 * Shows the launcher screen: a vertical list of three sections, each wrapped in an AppMenuItem and
 * drawn by MenuAdapter, plus a search button. onCreate builds the list and asks RadioUtil to load
 * the radios, redrawing every row when they arrive. It redraws only the favorites row on each
 * change from the player's favorites stream; that subscription is kept in favorites and disposed
 * in onDestroy. A signed-in user is pushed to RadioUtil.currentUser, and their stored favorites go
 * to UserManager. onCreate and onNewIntent both pass the intent to showPlayer, so the player opens
 * whether or not the activity already exists.
 */
package com.garlenex.siamdio

import android.content.Intent
import android.os.Bundle
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.garlenex.siamdio.adapter.MenuAdapter
import com.garlenex.siamdio.model.AppMenuItem
import com.garlenex.siamdio.model.AppMenuItem.AppMenuItemType
import com.garlenex.siamdio.util.PlayerManager
import com.garlenex.siamdio.util.UserManager
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.example.fireeats.kotlin.util.RadioUtil
import com.google.gson.Gson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * Launcher: the sections of the catalogue, each a row of stations.
 */
class MainActivity : AppCompatActivity(), MenuAdapter.OnAppMenuSelectedListener {

    private lateinit var adapter: MenuAdapter
    private var favorites: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // The order here is the row order on screen: position 0 popular, 1 favorites, 2 likes.
        val menu = arrayListOf(AppMenuItemType.popular, AppMenuItemType.favorite, AppMenuItemType.like)
            .mapTo(ArrayList()) { AppMenuItem(it, this) }
        adapter = MenuAdapter(menu, this)
        val recyclerView = findViewById<RecyclerView>(R.id.main_recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter

        findViewById<Button>(R.id.search_button).setOnClickListener {
            startActivity(Intent(this, SearchableActivity::class.java))
        }

        RadioUtil.getRadios { adapter.notifyDataSetChanged() }
        // observeOn moves each favorites change to the main thread before the adapter is touched;
        // indexOfFirst finds position 1 in the list above.
        favorites = PlayerManager.instance.favorites
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { adapter.notifyItemChanged(menu.indexOfFirst { it.type == AppMenuItemType.favorite }) }

        FirebaseAuth.getInstance().currentUser?.let { user ->
            RadioUtil.currentUser.onNext(user)
            RadioUtil.getUserInfo { info ->
                info?.favorites?.let { UserManager.instance.favorites(it) }
            }
        }

        showPlayer(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        showPlayer(intent)
    }

    /** The notification opens the player through this action. */
    private fun showPlayer(intent: Intent?) {
        if (intent?.action == ACTION_SHOW_PLAYER) {
            startActivity(Intent(this, PlayerActivity::class.java))
        }
    }

    override fun onAppMenuSelected(appMenuItem: AppMenuItem) {
        val intent = Intent(this, DetailActivity::class.java)
        // The section type goes over as JSON, so like becomes the quoted string "like", the form
        // DetailActivity reads under KEY_APP_MENU.
        intent.putExtra(DetailActivity.KEY_APP_MENU, Gson().toJson(appMenuItem.type))
        startActivity(intent)
    }

    override fun onDestroy() {
        favorites?.dispose()
        super.onDestroy()
    }

    companion object {
        const val ACTION_SHOW_PLAYER = "com.garlenex.siamdio.action.SHOW_PLAYER"
    }
}
