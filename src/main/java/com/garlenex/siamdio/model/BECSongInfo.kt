/*
 * Gson maps the JSON "artist" and "name" fields to artist and track name.
 */
package com.garlenex.siamdio.model

import com.google.gson.annotations.SerializedName

data class BECSongInfo(
    @SerializedName("artist")
    val artist: String,
    @SerializedName("name")
    val trackName: String
)
