/*
 * Gson reads the JSON "songData" object into the artist and song record.
 */
package com.garlenex.siamdio.model

import com.google.gson.annotations.SerializedName

data class CoolismSongData(
    @SerializedName("songData")
    val info: CoolismSongInfo
)
