/*
 * Gson maps JSON "description" to artist and "title" to track name.
 */
package com.garlenex.siamdio.model

import com.google.gson.annotations.SerializedName

data class AtimeSongInfo(
    @SerializedName("description")
    val artist: String,
    @SerializedName("title")
    val trackName: String
)
