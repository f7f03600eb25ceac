/*
 * Holds a channel's now-playing data in nullable, defaulted fields, so it can be built without
 * arguments.
 */
package com.google.firebase.example.fireeats.kotlin.model

/**
 * Now-playing info of a radio channel.
 */
data class NowPlaying(
    var base_url: String? = null,
    var url: String? = null,
    var channel_id: String? = null,
    var radio_id: String? = null
) {

    /**
     * Each constant equals its property's name; base_url has no constant.
     */
    companion object {
        const val FIELD_URL = "url"
        const val FIELD_CHANNEL_ID = "channel_id"
        const val FIELD_RADIO_ID = "radio_id"
    }
}
