/*
 * Gson maps the JSON "artist" and "song" fields to artist and track name.
 */
package com.garlenex.siamdio.model

import com.google.gson.annotations.SerializedName

data class CoolismSongInfo(
    @SerializedName("artist")
    val artist: String,
    @SerializedName("song")
    val trackName: String
)
