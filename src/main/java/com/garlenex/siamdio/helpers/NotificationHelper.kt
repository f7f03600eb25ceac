/*
 * Builds and posts the playback notification for the player service, using a media style tied to
 * the current media session. show stores the session, creates the channel, posts the notification
 * and enters the foreground. update rebuilds and reposts it, and drops foreground status when
 * playback is not playing. Every version goes under notification id 1, so each post replaces the
 * last. Notifications are first built with a bundled icon, and asynchronous Coil loads of the
 * station image later rebuild and repost them with the artwork bitmap.
 */
package com.garlenex.siamdio.helpers

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.Build
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import androidx.core.graphics.drawable.toBitmap

import coil.Coil
import coil.request.LoadRequestBuilder
import coil.target.Target

import com.garlenex.siamdio.MainActivity
import com.garlenex.siamdio.PlayerService
import com.garlenex.siamdio.R
import com.garlenex.siamdio.core.Station

object NotificationHelper: TransistorKeys {

    /**
     * Read by getNotificationBuilder for the media style token; the non-null assertion there needs
     * show or update to have stored a session first.
     */
    private var mSession: MediaSessionCompat? = null
    /**
     * Last built notification, replaced on every rebuild; this same object is handed to
     * startForeground.
     */
    internal var mNotification: Notification? = null
    private val LOG_TAG = NotificationHelper::class.java.simpleName

    fun show(service: Service, session: MediaSessionCompat?,
             station: Station) {
        mSession = session
        // On API 26 and above the channel has to exist before anything is posted to it.
        createNotificationChannel(service)
        val builder = getNotificationBuilder(service, station, null)

        mNotification = builder.build()

        // The image arrives later, so the notification posted below is the icon-only version until
        // the target reposts it.
        loadImage(service, station)

        // Id 1 matches every notify call in this object, so later posts update this foreground
        // notification instead of adding new ones.
        service.startForeground(1, mNotification)
    }

    fun update(service: Service, station: Station, session: MediaSessionCompat?) {
        // A null session keeps the stored one, so update can be called without a session after
        // show.
        if (session != null) mSession = session
        val builder = getNotificationBuilder(service, station, null)

        // Posted at once under id 1; the artwork version replaces it when the image load succeeds.
        mNotification = builder.build()
        (service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notify(1, mNotification)
        loadImage(service, station)

        if (station.playbackState != PlaybackStateCompat.STATE_PLAYING) {
            // Passing false leaves foreground state while paused but keeps the notification posted.
            service.stopForeground(false)
        }
    }

    /**
     * Requests the station image and, on success, rebuilds the notification with that bitmap and
     * reposts it under id 1; on failure the icon version stays.
     */
    private fun loadImage(service: Service, station: Station) {
        /* Define a target. */
        val target = object : Target {
            override fun onStart(placeholder: Drawable?) {} // called before the request starts.
            override fun onError(error: Drawable?) {} // called if the request fails.
            override fun onSuccess(result: Drawable) {

                // Passing a bitmap takes the non-null branch of getNotificationBuilder, so this
                // rebuild starts no further image load.
                val builder = getNotificationBuilder(service, station, result.toBitmap())
                mNotification = builder.build()

                val notificationManager = service.getSystemService(
                    Context.NOTIFICATION_SERVICE
                ) as NotificationManager
                notificationManager.notify(1, mNotification)
            }
        }

        // Start the request with a listener.
        val url = station.imageUrl
        val imageLoader = Coil.loader()
        val request = LoadRequestBuilder(service, imageLoader.defaults)
            .data(url)
            .target(target)
            .placeholder(R.drawable.icon_ios_1024)
            .build()
        imageLoader.load(request)
    }

    /**
     * Assembles the notification. Tapping it opens MainActivity with the station. It shows one
     * play or stop action. Its cancel button and delete intent both send the dismiss action to
     * PlayerService. With a null bitmap it sets the bundled large icon and also starts its own
     * image load, whose success rebuilds and reposts with the artwork. With a bitmap it uses that
     * bitmap directly.
     */
    internal fun getNotificationBuilder(context: Context, station: Station,
                                        resource: Bitmap?): NotificationCompat.Builder {

        // Main Intent
        val mainIntent = Intent(context, MainActivity::class.java)
            .apply {
            action = "com.garlenex.siamdio.action.SHOW_PLAYER"
            // putExtra accepts a Station only because Station is Parcelable or Serializable.
            putExtra("STATION", station)
        }

        // Notification action Intents
        val stopPlayerIntent = Intent(context, PlayerService::class.java)
        stopPlayerIntent.action = "com.garlenex.siamdio.action.STOP"
        val startPlayerIntent = Intent(context, PlayerService::class.java)
        startPlayerIntent.action = "com.garlenex.siamdio.action.PLAY"
        val nextIntent = Intent(context, PlayerService::class.java)
        nextIntent.action = "com.garlenex.siamdio.action.NEXT"
        val previousIntent = Intent(context, PlayerService::class.java)
        previousIntent.action = "com.garlenex.siamdio.action.PREVIOUS"
        val dismissIntent = Intent(context, PlayerService::class.java)
        dismissIntent.action = "com.garlenex.siamdio.action.DISMISS"

        // Here we create a TaskStackBuilder so our app will behave correct.
        val stackBuilder: TaskStackBuilder = TaskStackBuilder.create(context)
        stackBuilder.addNextIntent(mainIntent)
        // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with request code
        // 0, so a tap opens the current station rather than an earlier one.
        val mainPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
        // Each service action has its own request code, 10, 11 or 12; with flags 0 an existing
        // matching pending intent is reused as it is.
        val stopPPendingIntent = PendingIntent.getService(context, 10, stopPlayerIntent, 0)
        val startPPendingIntent = PendingIntent.getService(context, 11, startPlayerIntent, 0)
        val dismissPendingIntent = PendingIntent.getService(context, 12, dismissIntent, 0)


        // configure media style appearance of notification
        val mediaStyle = androidx.media.app.NotificationCompat.MediaStyle()
        // This throws if no session has been stored yet.
        mediaStyle.setMediaSession(mSession!!.sessionToken)
        // Index 0 is the single play or stop action added below, so that action also appears in
        // the compact view.
        mediaStyle.setShowActionsInCompactView(0)
        mediaStyle.setShowCancelButton(true)
        mediaStyle.setCancelButtonIntent(dismissPendingIntent)

        // initialize the NotificationCompatBuilder
        val b = NotificationCompat.Builder(
            context,
            "notificationChannelIdPlaybackChannel"
        )

        // configure lockscreen view
        b.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)

        // finalize notification
        // setup icon
        b.setSmallIcon(R.drawable.siamdio_small)
        b.setContentTitle(station.stationName)
        b.setContentText(station.stationSubName)
        b.setShowWhen(false)


        b.setStyle(mediaStyle)
        b.setContentIntent(mainPendingIntent)
        b.setDeleteIntent(dismissPendingIntent)

        // While playing the notification offers stop; while paused, play.
        if (station.playbackState == PlaybackStateCompat.STATE_PLAYING) {
            b.addAction(R.drawable.exo_icon_pause, context.getString(R.string.notification_stop),
                stopPPendingIntent)
        } else {
            b.addAction(R.drawable.exo_icon_play, context.getString(R.string.notification_play),
                startPPendingIntent)
        }

        if (resource == null) {
            // setup icon
            b.setLargeIcon(BitmapFactory.decodeResource(context.resources,
                R.drawable.icon_ios_1024))

            /* Define a target. */
            val target = object : Target {
                override fun onStart(placeholder: Drawable?) {} // called before the request starts.
                override fun onError(error: Drawable?) {} // called if the request fails.
                override fun onSuccess(result: Drawable) {

                    val builder = getNotificationBuilder(context, station, result.toBitmap())

                    mNotification = builder.build()

                    val notificationManager =
                        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    notificationManager.notify(1, mNotification)
                }
            }

            // Start the request with a listener.
            val url = station.imageUrl
            val imageLoader = Coil.loader()
            val request = LoadRequestBuilder(context, imageLoader.defaults)
                .data(url)
                .target(target)
                // Use a placeholder here if your target will show images loaded asynchronously.
                .placeholder(R.drawable.icon_ios_1024)
                .build()
            imageLoader.load(request)
        } else {
            // setup icon
            b.setLargeIcon(resource)
        }

        return b
    }

    /**
     * Registers the low-importance playback channel and returns true on API 26 and above; below
     * that, channels do not exist and it returns false.
     */
    private fun createNotificationChannel(context: Context): Boolean {
        // NotificationChannels are required for Notifications on O (API 26) and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // The id of the channel.
            val channelId = "notificationChannelIdPlaybackChannel"
            // The user-visible name of the channel.
            val channelName: CharSequence =
                context.getString(R.string.notification_channel_playback_name)
            // The user-visible description of the channel.
            val channelDescription =
                context.getString(R.string.notification_channel_playback_description)
            // The importance of the channel.
            val importance = NotificationManager.IMPORTANCE_LOW

            // Create the channel
            val mChannel = NotificationChannel(channelId, channelName, importance).apply {
                description = channelDescription
            }

            // Register the channel with the system
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Calling this again with the same id updates the existing channel instead of adding a
            // second one.
            notificationManager.createNotificationChannel(mChannel)

            return true
        }

        return false
    }
}
