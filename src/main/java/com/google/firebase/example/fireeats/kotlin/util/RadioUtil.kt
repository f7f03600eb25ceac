/*
 * Loads radio records from the Firestore "radios" collection ordered by play count, caches them in
 * snapshots, and publishes the selected radio through BehaviorSubjects. set emits a radio, records
 * its id with UserManager, resets song and metadata, then starts PlayerManager. getRadios reloads
 * and, through updateRecently, resumes the user's last radio, while refreshRadios only reloads.
 * playRadio, favorite and unFavorite read radio.value and update counters on the radio document
 * and fields on the user's document, doing nothing unless a user is signed in and a radio is
 * selected. getStations and index sort and search MediaMetadataCompat lists for browsing.
 */
package com.google.firebase.example.fireeats.kotlin.util

import android.support.v4.media.MediaMetadataCompat
import com.garlenex.siamdio.model.Song
import com.garlenex.siamdio.model.UserInfo
import com.garlenex.siamdio.util.PlayerManager
import com.garlenex.siamdio.util.UserManager
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.example.fireeats.kotlin.model.Radio
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import io.reactivex.subjects.BehaviorSubject

object RadioUtil {
    /**
     * Both loaders clear this before querying and fill it only in the success listener, so readers
     * in between see it empty.
     */
    var snapshots = arrayListOf<Radio>()
    /**
     * Replays the latest radio to new subscribers; the Firestore write methods read its current
     * value directly.
     */
    var radio = BehaviorSubject.create<Radio>()
    var metadata = BehaviorSubject.create<String>()
    var song : Song? = null
    var currentUser = BehaviorSubject.create<FirebaseUser>()
    private var firestore = FirebaseFirestore.getInstance()

    /**
     * A radio with a null id is still emitted and played but not recorded with UserManager.
     */
    fun set( current: Radio ) {
        radio.onNext(current)
        current.id?.let { UserManager.instance.set(it) }
        this.song = null
        this.metadata.onNext("")

        PlayerManager.instance.play()
    }

    fun radioBy( radioId: String ) : Radio? {
        // Returns null when nothing has loaded yet or no radio has that id.
        return snapshots.firstOrNull { it.id == radioId }
    }

    fun getRadios( callback: (data: ArrayList<Radio>) -> Unit ) {
        snapshots.clear()

        FirebaseFirestore.setLoggingEnabled(true);
        firestore.collection("radios").orderBy("played", Query.Direction.DESCENDING)
            .get().addOnSuccessListener {
                // Documents that fail to map are skipped; each mapped radio takes the document id
                // as its id.
                for(document in it.documents) {
                    val radio = document.toObject(Radio::class.java)
                    radio?.let {
                        radio.id = document.id
                        snapshots.add(radio) }
                }

                // updateRecently may call set, so a finished load can start playback by itself.
                RadioUtil.updateRecently(snapshots)
                callback(snapshots)
            }
    }

    fun getStations(parentMediaId: String, stations: Iterable<MediaMetadataCompat> ) : List<MediaMetadataCompat> {
        // "__POPULARS__" and any unrecognised parent id both sort by the played count, highest
        // first; "__LIKES__" sorts by likes the same way.
        return when (parentMediaId) {
            "__POPULARS__" -> stations.sortedByDescending { it.getLong( "METADATA_CUSTOM_KEY_PLAYED" ) }
            "__LIKES__" -> stations.sortedByDescending { it.getLong( "METADATA_CUSTOM_KEY_LIKES" ) }
            "__FAVORITES__" -> {
                val favoriteStations = arrayListOf<MediaMetadataCompat>()
                UserManager.instance.favorites.forEach {
                    // Keeps the order of the favorites list; ids without a matching station are
                    // skipped.
                    stations.firstOrNull { station -> station.description.mediaId == it }?.let { favoriteStations.add(it) }
                }
                favoriteStations
            }
            else -> { stations.sortedByDescending { it.getLong( "METADATA_CUSTOM_KEY_PLAYED" ) } }
        }
    }

    fun index(stations:List<MediaMetadataCompat>, radioId: String ) : Int {
        // Returns -1 when no station's media id equals radioId.
        return stations.indexOfFirst { it.getString( MediaMetadataCompat.METADATA_KEY_MEDIA_ID ) == radioId }
    }

    // Replaces the cached list and resumes the user's most recently played radio, if any.
    fun updateRecently( results: ArrayList<Radio> ) {
        snapshots = results

        if (UserManager.instance.recently == null) {
            if (results.size > 0) {
            }
        } else if (results.size > 0 ) {
            // A recently played id that matches no loaded radio resumes nothing.
            val recent = results.firstOrNull { it.id ==  UserManager.instance.recently }

            // Because set also calls PlayerManager.play(), resuming here starts audio without user
            // action.
            recent?.let { set(it) }
        }
    }

    /**
     * The callback runs only after a successful fetch for a signed-in user; it receives null when
     * the user document does not exist.
     */
    fun getUserInfo( callback: (data: UserInfo?) -> Unit ) {
        FirebaseFirestore.setLoggingEnabled(true);
        FirebaseAuth.getInstance().currentUser?.let {
            val document = firestore.collection("users").document(it.uid)
            document.get().addOnSuccessListener {
                val result = it.toObject(UserInfo::class.java)
                callback(result)
            }
        }
    }

    /**
     * Runs the same query as getRadios but skips updateRecently, so it reloads the list without
     * resuming or playing anything.
     */
    fun refreshRadios( callback: (data: ArrayList<Radio>) -> Unit ) {
        snapshots.clear()

        FirebaseFirestore.setLoggingEnabled(true);
        firestore.collection("radios").orderBy("played", Query.Direction.DESCENDING)
            .get().addOnSuccessListener {
                for(document in it.documents) {
                    val radio = document.toObject(Radio::class.java)
                    radio?.let {
                        radio.id = document.id
                        RadioUtil.snapshots.add(radio) }
                }

                callback(snapshots)
            }
    }

    fun playRadio() {
        FirebaseFirestore.setLoggingEnabled(true);
        FirebaseAuth.getInstance().currentUser?.let { user ->
            val radio = radio.value ?: return

            // The increment is applied by the server, so concurrent plays add up; for example, a
            // played value of 41 becomes 42.
            val option = hashMapOf("played" to FieldValue.increment(1L))
            val personOption =  hashMapOf("recently" to radio.id)

            // The two updates are separate writes that are not awaited, so one can succeed while
            // the other fails.
            firestore.collection("users").document(user.uid).update( personOption as Map<String, Any> )
            firestore.collection("radios").document( radio.id!!).update( option as Map<String, Any> )
        }
    }

    fun favorite() {
        FirebaseFirestore.setLoggingEnabled(true);
        FirebaseAuth.getInstance().currentUser?.let { user ->
            val radio = radio.value ?: return
            val option = hashMapOf("favorited" to FieldValue.increment(1L))
            // arrayUnion adds the id only if it is absent, so the favorites array never holds
            // duplicates.
            val personOption = hashMapOf("favorites" to FieldValue.arrayUnion(radio.id!!))

            firestore.collection("users").document(user.uid).update( personOption as Map<String, Any> )
            firestore.collection("radios").document( radio.id!!).update( option as Map<String, Any> )
        }
    }

    fun unFavorite() {
        FirebaseFirestore.setLoggingEnabled(true);
        FirebaseAuth.getInstance().currentUser?.let { user ->
            val radio = radio.value ?: return
            val option = hashMapOf("favorited" to FieldValue.increment(-1L))
            // arrayRemove deletes every copy of the id from favorites, and favorited drops by one.
            val personOption = hashMapOf( "favorites" to FieldValue.arrayRemove( radio.id!! ) )

            firestore.collection("users").document(user.uid).update( personOption as Map<String, Any> )
            firestore.collection("radios").document( radio.id!!).update( option as Map<String, Any> )
        }
    }
}
