/*
 * Shows the radio stations of one menu category, picked by a JSON-encoded type in the launching
 * intent, above a now-playing card with a play/pause button. onCreate picks a layout by device
 * size and decodes the type. It builds the station list from RadioUtil.snapshots or the user's
 * favorite ids and wires the RecyclerView, the card and the button. onStart subscribes to the
 * current station, to favorite changes and to the playing state, and onStop drops those
 * subscriptions. Tapping the card opens PlayerActivity with a shared-element transition.
 */
package com.garlenex.siamdio

import android.annotation.SuppressLint
import android.app.ActivityOptions
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Pair
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import coil.Coil
import coil.ImageLoader
import coil.request.LoadRequestBuilder

import com.garlenex.siamdio.adapter.DetailAdapter
import com.garlenex.siamdio.model.AppMenuItem
import com.garlenex.siamdio.model.AppMenuItem.AppMenuItemType
import com.garlenex.siamdio.util.Contextor
import com.garlenex.siamdio.util.PlayerManager
import com.garlenex.siamdio.util.UserManager
import com.garlenex.siamdio.viewmodel.DetailActivityViewModel
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.firebase.example.fireeats.kotlin.model.Radio
import com.google.firebase.example.fireeats.kotlin.util.RadioUtil
import com.google.gson.Gson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class DetailActivity : AppCompatActivity() {

    companion object {
        /**
         * Intent extra key; its value must be a JSON string that Gson decodes to an
         * AppMenuItemType.
         */
        const val KEY_APP_MENU = "key_app_menu"
    }

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Tablets get their own layout and keep free rotation; phones use the phone layout and are
        // locked to portrait.
        if (resources.getBoolean(R.bool.isTablet)) {
            setContentView(R.layout.activity_detail_tablet)
        } else {
            setContentView(R.layout.activity_detail)
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        ViewCompat.setTransitionName(
            findViewById(R.id.detail_bottom_layout),
            "bottom_layout"
        )

        // Get the menu item type from extras
        val extras = getIntent().extras ?: throw IllegalArgumentException("Must pass extra $KEY_APP_MENU")
        // A missing extras bundle or a missing string both end in IllegalArgumentException, so the
        // activity cannot run without this key.
        val appMenuItemString = extras.getString(KEY_APP_MENU)

        appMenuItemString?.let {
            // Gson writes an enum as its constant name, so a value such as "\"favorite\"" decodes
            // to AppMenuItemType.favorite.
            val type = Gson().fromJson(it, AppMenuItemType::class.java)
            // The !! throws if Contextor holds no context at this point.
            menuItem = AppMenuItem(type, Contextor.getInstance().context!!)
        } ?: throw IllegalArgumentException("Must pass extra $KEY_APP_MENU")

        // Any type not matched below leaves lists as the empty list it was initialized with.
        when (menuItem?.type) {
            AppMenuItemType.popular -> {
                // This assigns the snapshots list itself rather than a copy, so the adapter shares
                // that list object.
                lists = RadioUtil.snapshots
            }
            AppMenuItemType.like -> {
                // A new list sorted by favorited, highest first; for example values 3, 10, 7 come
                // out as 10, 7, 3.
                lists = ArrayList(RadioUtil.snapshots.sortedByDescending { it.favorited })
            }
            AppMenuItemType.favorite -> {
                // Rows follow the order of the user's favorite ids; an id with no matching
                // snapshot is skipped.
                lists = UserManager.instance.favorites.mapNotNullTo(ArrayList()) { favoriteId ->
                    RadioUtil.snapshots.firstOrNull { it.id == favoriteId }
                }
            }
            else -> {}
        }

        // Get ViewModel
        viewModel = ViewModelProviders.of(this).get(DetailActivityViewModel::class.java)

        // Only the card opens the full player; the play button below handles playback on its own.
        findViewById<CardView>(R.id.detail_player_view).setOnClickListener {
            onClickPlayerView()
        }

        // With no player yet this starts playback; otherwise it toggles between pause and resume.
        // The icon is not changed here, because it follows the isPlaying stream subscribed in
        // onStart.
        findViewById<ImageButton>(R.id.detail_play_button).setOnClickListener {
            if (PlayerManager.instance.getPlayer() == null) {
                PlayerManager.instance.play()
            } else {
                if (PlayerManager.instance.getPlayer()!!.isPlaying) {
                    PlayerManager.instance.pause()
                } else {
                    PlayerManager.instance.resume()
                }
            }
        }

        findViewById<RecyclerView>(R.id.detail_recycler_view).layoutManager = LinearLayoutManager(this)
        // The adapter holds the list chosen above; it is replaced in onStart when favorites
        // change.
        adapter = DetailAdapter(lists, null)
        findViewById<RecyclerView>(R.id.detail_recycler_view).adapter = adapter

        menuItem?.let {
            findViewById<CollapsingToolbarLayout>(R.id.detail_toolbar_layout).title = it.name
        }

        // If a station is already current, the card is filled in; otherwise the card is hidden and
        // the list gets no bottom padding.
        RadioUtil.radio.value?.let { radio ->
            setupNowPlaying(radio)
        } ?: run {
            // Converts dp to pixels with the system display density; at density 2.0, 24 becomes 48
            // px.
            val leftPadding = (24 * Resources.getSystem().displayMetrics.density).toInt()
            val topPadding = 0
            val rightPadding = (24 * Resources.getSystem().displayMetrics.density).toInt()
            val bottomPadding = (0 * Resources.getSystem().displayMetrics.density).toInt()
            findViewById<RecyclerView>(R.id.detail_recycler_view).setPaddingRelative(leftPadding, topPadding, rightPadding, bottomPadding)
            findViewById<CardView>(R.id.detail_player_view).visibility = View.GONE
        }

        // Sets the first icon state from the player; with no player the play icon is shown.
        if (PlayerManager.instance.getPlayer() != null) {
            val playing = PlayerManager.instance.getPlayer()!!.isPlaying
            updatePlayButton(playing)
        } else {
            updatePlayButton(false)
        }

    }

    /**
     * Swaps between the pause and play icons and tints either one with the accent color on every
     * call.
     */
    private fun updatePlayButton(playing: Boolean) {
        if (playing) {
            findViewById<ImageButton>(R.id.detail_play_button).setImageResource(R.drawable.exo_icon_pause)
        } else {
            findViewById<ImageButton>(R.id.detail_play_button).setImageResource(R.drawable.exo_icon_play)
        }
        findViewById<ImageButton>(R.id.detail_play_button).setColorFilter(
            ContextCompat.getColor(Contextor.getInstance().context!!, R.color.accent),
            PorterDuff.Mode.SRC_IN)
    }

    private fun setupNowPlaying(radio: Radio) {
        // Station image
        val imageView = findViewById<ImageView>(R.id.detail_radio_image_player)
        val imageLoader: ImageLoader = Coil.loader()
        // Coil loads the station image into the view and shows the placeholder until the load
        // finishes.
        val builder = LoadRequestBuilder(imageView.context, imageLoader.defaults).data(radio.image_url)
        builder.target(imageView)
        builder.placeholder(R.drawable.icon_ios_1024)
        imageLoader.load(builder.build())
        // Title text
        findViewById<TextView>(R.id.detail_name_text_view).text = radio.name
        findViewById<TextView>(R.id.detail_sub_name_text_view).text = radio.sub_name

        // A TextView must be selected for marquee ellipsizing to scroll text that is too long.
        findViewById<TextView>(R.id.detail_name_text_view).isSelected = true
        findViewById<TextView>(R.id.detail_sub_name_text_view).isSelected = true

        val leftPadding = (24 * Resources.getSystem().displayMetrics.density).toInt()
        val topPadding = 0
        val rightPadding = (24 * Resources.getSystem().displayMetrics.density).toInt()
        // While the card is visible the list keeps 152 dp of bottom padding (304 px at density
        // 2.0), against 0 when the card is hidden.
        val bottomPadding = (152 * Resources.getSystem().displayMetrics.density).toInt()
        findViewById<RecyclerView>(R.id.detail_recycler_view).setPaddingRelative(leftPadding, topPadding, rightPadding, bottomPadding)

        findViewById<CardView>(R.id.detail_player_view).visibility = View.VISIBLE
    }

    /**
     * These subscriptions are made each time the activity starts and disposed when it stops; the
     * radio stream refreshes the player card with each new station.
     */
    override fun onStart() {
        super.onStart()
        subscriptions.addAll(RadioUtil.radio
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { radio ->
                setupNowPlaying(radio)
            },
        PlayerManager.instance.favorites
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // menuItem is non-null here because onCreate throws before it could be left null.
                // Only the favorite category rebuilds its rows. It does this by replacing the list
                // and attaching a new adapter.
                if (menuItem!!.type == AppMenuItemType.favorite) {
                    lists = UserManager.instance.favorites.mapNotNullTo(ArrayList()) { favoriteId ->
                        RadioUtil.snapshots.firstOrNull { radio -> radio.id == favoriteId }
                    }
                    adapter = DetailAdapter(lists, null)
                    findViewById<RecyclerView>(R.id.detail_recycler_view).adapter = adapter
                }
            },
        PlayerManager.instance.isPlaying
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Each emitted playing state updates the icon on the main thread.
                updatePlayButton(it)
            })
    }

    override fun onStop() {
        // clear() disposes the current subscriptions but leaves the composite usable, so the next
        // onStart can add new ones.
        subscriptions.clear()
        super.onStop()
    }

    private fun onClickPlayerView() {
        val intent = Intent(this, PlayerActivity::class.java)
        // Each pair links a view to the transition name that the shared-element animation uses for
        // it.
        val pair1: Pair<View, String> = Pair.create(findViewById<CardView>(R.id.detail_now_playing_card), "agreedName1")
        val pair2: Pair<View, String> = Pair.create(findViewById<CardView>(R.id.detail_player_view), "agreedName2")
        val options = ActivityOptions.makeSceneTransitionAnimation(this, pair1, pair2)
        startActivity(intent, options.toBundle())
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Sets the transition names again after a configuration change reaches this activity;
        // onCreate sets only the bottom layout's name.
        ViewCompat.setTransitionName(
            findViewById(R.id.detail_bottom_layout),
            "bottom_layout"
        )
        ViewCompat.setTransitionName(
            findViewById(R.id.detail_now_playing_card),
            "agreedName1"
        )
        ViewCompat.setTransitionName(
            findViewById(R.id.detail_player_view),
            "agreedName2"
        )
    }

    private lateinit var viewModel: DetailActivityViewModel
    /**
     * Starts empty and is replaced rather than mutated when the category or favorites change.
     */
    private var lists = arrayListOf<Radio>()
    /**
     * Public and late-initialized; assigned in onCreate and reassigned whenever the favorites list
     * is rebuilt.
     */
    lateinit var adapter: DetailAdapter
    private var menuItem: AppMenuItem? = null
    /**
     * Holds the three subscriptions made in onStart so onStop can release them together.
     */
    private val subscriptions = CompositeDisposable()
}
