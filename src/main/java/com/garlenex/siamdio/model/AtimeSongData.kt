/*
 * Gson reads the JSON "audio" object into the nested song info.
 */
package com.garlenex.siamdio.model

import com.google.gson.annotations.SerializedName

data class AtimeSongData(
    @SerializedName("audio")
    val info: AtimeSongInfo
)
