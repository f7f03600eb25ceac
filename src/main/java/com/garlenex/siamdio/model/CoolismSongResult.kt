/*
 * Top-level Gson target; its "results" object wraps the nested song data.
 */
package com.garlenex.siamdio.model

import com.google.gson.annotations.SerializedName

data class CoolismSongResult(
    @SerializedName("results")
    val data: CoolismSongData
)
