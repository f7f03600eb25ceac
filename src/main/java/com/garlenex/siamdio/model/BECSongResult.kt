/*
 * Top-level Gson target; its "nowPlaying" object holds the nested now-song record.
 */
package com.garlenex.siamdio.model

import com.google.gson.annotations.SerializedName

data class BECSongResult(
    @SerializedName("nowPlaying")
    val data: BECSongNowPlaying
)
