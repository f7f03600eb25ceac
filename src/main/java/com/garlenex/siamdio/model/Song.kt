/*
 * Holds one track record for Gson; each property is filled from the JSON key of the same name,
 * including artworkUrl100.
 */
package com.garlenex.siamdio.model

import com.google.gson.annotations.SerializedName

data class Song(
    @SerializedName("trackId")
    val trackId: String,
    @SerializedName("artistName")
    val artistName: String,
    @SerializedName("trackName")
    val trackName: String,
    @SerializedName("artworkUrl100")
    val artworkUrl100: String,
    @SerializedName("trackViewUrl")
    val trackViewUrl: String
)
