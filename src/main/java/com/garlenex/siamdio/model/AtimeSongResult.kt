/*
 * Top-level Gson target; its "data" object holds the nested audio info.
 */
package com.garlenex.siamdio.model

import com.google.gson.annotations.SerializedName

data class AtimeSongResult(
    @SerializedName("data")
    val data: AtimeSongData
)
