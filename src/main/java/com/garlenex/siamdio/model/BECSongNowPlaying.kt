/*
 * Gson reads the "nowSong" object into the current track's artist and name.
 */
package com.garlenex.siamdio.model

import com.google.gson.annotations.SerializedName

data class BECSongNowPlaying(
    @SerializedName("nowSong")
    val info: BECSongInfo
)
