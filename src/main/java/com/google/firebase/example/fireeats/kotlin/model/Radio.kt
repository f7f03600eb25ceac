/*
 * Radio station record for Firestore mapping, where IgnoreExtraProperties makes Firestore skip
 * stored fields that have no matching property. Defaults on every property give the no-argument
 * constructor Firestore deserialization needs, and now_playing nests a NowPlaying.
 */
package com.google.firebase.example.fireeats.kotlin.model

import com.google.firebase.firestore.IgnoreExtraProperties

/**
 * Radio station POJO.
 */
@IgnoreExtraProperties
data class Radio(
    var id: String? = null,
    var name: String? = null,
    var sub_name: String? = null,
    var image_url: String? = null,
    var url: String? = null,
    var hd_url: String? = null,
    var played: Int = 0,
    var favorited: Int = 0,
    var now_playing: NowPlaying? =null
) {

    /**
     * One constant per property, each equal to that property's name.
     */
    companion object {
        const val FIELD_ID = "id"
        const val FIELD_NAME = "name"
        const val FIELD_SUB_NAME = "sub_name"
        const val FIELD_IMAGE_URL = "image_url"
        const val FIELD_URL = "url"
        const val FIELD_HD_URL = "hd_url"
        const val FIELD_PLAYED = "played"
        const val FIELD_FAVORITED = "favorited"
        const val FIELD_NOW_PLAYING = "now_playing"
    }
}
