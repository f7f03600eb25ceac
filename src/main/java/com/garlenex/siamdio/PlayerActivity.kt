/*
 * Shows the selected radio station and the song now playing, and sends button presses to the
 * shared PlayerManager and UserManager singletons. onCreate picks a tablet or phone layout and
 * fills the views once from RadioUtil's current radio and song. It then wires the favorite, play
 * and YouTube buttons and loads an interstitial ad that opens a YouTube search when it is closed.
 * From onStart to onStop it subscribes to RadioUtil.radio, RadioUtil.metadata and PlayerManager's
 * playing state, and redraws on the main thread each time one emits.
 */
package com.garlenex.siamdio

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.ViewModelProviders

import coil.api.load

import com.garlenex.siamdio.model.Song
import com.garlenex.siamdio.util.Contextor
import com.garlenex.siamdio.util.PlayerManager
import com.garlenex.siamdio.util.UserManager
import com.garlenex.siamdio.viewmodel.PlayerActivityViewModel
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.firebase.example.fireeats.kotlin.model.Radio
import com.google.firebase.example.fireeats.kotlin.util.RadioUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class PlayerActivity : AppCompatActivity() {

  /**
   * Assigned near the end of onCreate, after the YouTube click listener is set; the listener reads
   * it only on a click.
   */
  private lateinit var mInterstitialAd: InterstitialAd
  private lateinit var viewModel: PlayerActivityViewModel
  /**
   * Holds the onStart subscriptions. clear() in onStop disposes them but leaves the container
   * usable, so the next onStart can add to it again.
   */
  private val subscriptions = CompositeDisposable()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Tablets keep free rotation; phones get the phone layout and are locked to portrait.
    if (resources.getBoolean(R.bool.isTablet)) {
      setContentView(R.layout.activity_player_tablet)
    } else {
      setContentView(R.layout.activity_player)
      requestedOrientation = (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
    }

    viewModel = ViewModelProviders.of(this).get(PlayerActivityViewModel::class.java)
    // Gives the now-playing card and the blur view their shared-element transition names;
    // onConfigurationChanged sets the same names again.
    ViewCompat.setTransitionName(findViewById(R.id.player_now_playing_card), "agreedName1")
    ViewCompat.setTransitionName(findViewById(R.id.player_blur_view), "agreedName2")

    // Fills the views once from the current value, if there is one; later changes arrive through
    // the onStart subscription.
    val radio = RadioUtil.radio.value
    if (radio != null){
      setupNowPlaying(radio)
    }

    findViewById<ImageButton>(R.id.player_fav_button).setOnClickListener {
      val radio = RadioUtil.radio.value

      if (radio != null){
        // Flips the favorite state according to its current state before the id check, so a radio
        // without an id still toggles in PlayerManager.
        if (PlayerManager.instance.isFavorited(radio)) {
          PlayerManager.instance.unFavorite()
        } else {
          PlayerManager.instance.favorite()
        }
        // Only a radio with an id is recorded in UserManager; the icon refresh and the rate prompt
        // also run only in that case.
        radio.id?.let {
          UserManager.instance.favorite(it)
          updateFavorite(radio)
          rateApp()
        }
      }
    }

    findViewById<ImageButton>(R.id.player_play_button).setOnClickListener {
      // With no player yet, play() starts one; otherwise the tap pauses or resumes. The icon is
      // not changed here; it follows the isPlaying() subscription.
      if (PlayerManager.instance.player == null) {
        PlayerManager.instance.play()
      } else {
        if  (PlayerManager.instance.player!!.isPlaying){
          PlayerManager.instance.pause()
        }else{
          PlayerManager.instance.resume()
        }
      }
    }

    findViewById<ImageButton>(R.id.youtube_button).setOnClickListener {
      // With an ad ready, the ad is shown and YouTube opens from onAdClosed; otherwise YouTube
      // opens at once.
      if (mInterstitialAd.isLoaded){
        mInterstitialAd.show()
      } else {
        openYoutube()
      }
    }

    // Sets the first icon from the player's state, or shows the play icon when there is no player.
    if (PlayerManager.instance.player != null) {
      updatePlayButton( PlayerManager.instance.player!!.isPlaying)
    }else{
      updatePlayButton(false)
    }

    // An empty snapshots list triggers a fetch; the callback then redraws the favorite icon for
    // the current radio.
    if (RadioUtil.snapshots.size == 0){
      RadioUtil.getRadios {
        RadioUtil.radio.value?.let { radio ->
          updateFavorite(radio)
        }
      }
    }

    ///METADATA
    RadioUtil.song?.let {
      setNowSong(it)
    }

    //ADS
    val adRequest = AdRequest.Builder()
      .addTestDevice("AE3095449FD9A1611F72A7294D25A36B")
      .build()

    mInterstitialAd = InterstitialAd(this)
    mInterstitialAd.adUnitId = resources.getString(R.string.interstitial_ad_id)
    mInterstitialAd.loadAd(adRequest)

    // Set the AdListener.
    mInterstitialAd.adListener = object : AdListener() {
      // Opens YouTube after the ad and requests a new ad, so a later tap can show one again.
      override fun onAdClosed() {
        openYoutube()
        mInterstitialAd.loadAd(AdRequest.Builder().build())
      }

      override fun onAdFailedToLoad(errorCode: Int) {
      }

      override fun onAdLoaded() {
      }

      override fun onAdOpened() {
      }

      override fun onAdLeftApplication() {
      }

      override fun onAdClicked() {
      }
    }

  }

  /**
   * Searches YouTube for "track-artist" of the current song, encoded with Uri.encode. With no song
   * it does nothing, and if no app handles the link the exception is swallowed.
   */
  private fun openYoutube(){
    RadioUtil.song?.let {
      val uri = Uri.parse("https://www.youtube.com/results?search_query=" + Uri.encode(it.trackName + "-" + it.artistName))
      val intent = Intent(Intent.ACTION_VIEW, uri)
      try {
        startActivity(intent)
      } catch (ex: ActivityNotFoundException) {
      }
    }
  }

  /**
   * A non-null song fills and shows the song panel; null hides the panel.
   */
  private fun setNowSong(song: Song?) {

    if (song != null){
      // Asks for larger artwork by rewriting the size in the URL, e.g. ".../100x100bb.jpg" becomes
      // ".../400x400bb.jpg"; a URL without "100x100" is used unchanged.
      val imageUrl = song.artworkUrl100.replace("100x100","400x400")
      val iView = findViewById<ImageView>(R.id.player_song_image_view)
      iView.load(imageUrl){placeholder(R.drawable.icon_ios_1024)}

      findViewById<TextView>(R.id.player_song_name_text_view).text = song.trackName
      findViewById<TextView>(R.id.player_song_sub_name_text_view).text = song.artistName

      ///Marque TextView Custom

      findViewById<TextView>(R.id.player_song_name_text_view).isSelected = true
      // Android only scrolls a marquee on a text view that is selected, so both name views are
      // selected.
      findViewById<TextView>(R.id.player_song_sub_name_text_view).isSelected = true

      ///SHOW Now Song View
      findViewById<FrameLayout>(R.id.player_now_song_view).visibility = View.VISIBLE
    }

    ///Hide if this is null
    if (song == null){
      findViewById<FrameLayout>(R.id.player_now_song_view).visibility = View.GONE
    }
  }

  /**
   * Runs from onCreate and on each radio emission: loads the station image, sets the names and
   * refreshes the favorite icon.
   */
  private fun setupNowPlaying(radio: Radio) {
    val imageUrl = radio.image_url
    val iView = findViewById<ImageView>(R.id.player_radio_image_player)
    iView.load(imageUrl){placeholder(R.drawable.icon_ios_1024)}

    findViewById<TextView>(R.id.player_name_text_view).text = radio.name
    findViewById<TextView>(R.id.player_sub_name_text_view).text = radio.sub_name

    ///Marque TextView Custom

    findViewById<TextView>(R.id.player_name_text_view).isSelected = true
    findViewById<TextView>(R.id.player_sub_name_text_view).isSelected = true

    updateFavorite(radio)
  }

  /**
   * The tint is applied again on every call, using the context that SDApplication gives Contextor.
   */
  private fun updatePlayButton(isPlaying: Boolean) {

    ///Play Button Functions
    if (isPlaying){
      findViewById<ImageButton>(R.id.player_play_button).setImageResource(R.drawable.exo_icon_pause)
    }else{
      findViewById<ImageButton>(R.id.player_play_button).setImageResource(R.drawable.exo_icon_play)
    }

    ///COLOR
    this.findViewById<ImageButton>(R.id.player_play_button).setColorFilter(ContextCompat.getColor(Contextor.instance.context!!, R.color.accent), PorterDuff.Mode.SRC_IN)
  }

  /**
   * A favorited radio gets the filled heart with the accent tint; any other gets the outline with
   * the primary_label tint.
   */
  private fun updateFavorite(radio : Radio) {
    if (PlayerManager.instance.isFavorited(radio)) {
      findViewById<ImageButton>(R.id.player_fav_button).setImageResource(R.drawable.baseline_favorite_24)
      this.findViewById<ImageButton>(R.id.player_fav_button).setColorFilter(ContextCompat.getColor(Contextor.instance.context!!,R.color.accent), PorterDuff.Mode.SRC_IN)
    } else {
      findViewById<ImageButton>(R.id.player_fav_button).setImageResource(R.drawable.baseline_favorite_border_24)
      this.findViewById<ImageButton>(R.id.player_fav_button).setColorFilter(ContextCompat.getColor(Contextor.instance.context!!,R.color.primary_label), PorterDuff.Mode.SRC_IN)
    }
  }

  /**
   * Opens the store listing only when the stored version is null or differs from the installed
   * versionName. The version is stored only after the launch succeeds. Example: with "1.0" stored
   * and "1.1" installed, the listing opens and "1.1" is saved, so later favorites do not prompt
   * again.
   */
  private fun rateApp(){
    val info : PackageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)

    if (UserManager.instance.currentVersion == null || UserManager.instance.currentVersion != info.versionName){

      //App rate funcion
      val uri = Uri.parse("market://details?id=" + packageName)
      val intent = Intent(Intent.ACTION_VIEW,uri)
      try {
        startActivity(intent)
        UserManager.instance.current(info.versionName)

      } catch (e : ActivityNotFoundException) {
        Toast.makeText(this@PlayerActivity,"Impossible to find an application for the market",Toast.LENGTH_LONG).show()
      }

    }
  }

  /**
   * Sets the transition names again after the configuration change.
   */
  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)

    ViewCompat.setTransitionName(findViewById(R.id.player_now_playing_card), "agreedName1")
    ViewCompat.setTransitionName(findViewById(R.id.player_blur_view), "agreedName2")
  }

  /**
   * These listeners drive the views, so results are observed on the main thread. They are made on
   * each start and disposed on stop.
   */
  override fun onStart() {
    super.onStart()

    ///LISTENERS
    subscriptions.addAll(RadioUtil.radio
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe({ radio ->
        setupNowPlaying(radio = radio)
      }),

    RadioUtil.metadata
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe({
        // The emitted value is ignored; the song is read from RadioUtil.song.
        setNowSong(RadioUtil.song)
      }),

    PlayerManager.instance.isPlaying()
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe({
        updatePlayButton(it)
      }))
  }

  override fun onStop() {
    // Drops the view subscriptions before the activity stops, so no emission redraws a stopped
    // screen.
    subscriptions.clear()
    super.onStop()
  }


}
