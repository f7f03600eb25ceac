/*
 * Gson reads the JSON "results" array into a list of Song records.
 */
package com.garlenex.siamdio.model

import com.google.gson.annotations.SerializedName

data class AppleMusic(
    @SerializedName("results")
    val data: List<Song>
)
