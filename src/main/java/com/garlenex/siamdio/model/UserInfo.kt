/*
 * Firestore-mapped user document that holds a favorites list and a recently value; fields it does
 * not declare are ignored when mapping.
 */
package com.garlenex.siamdio.model

import com.google.firebase.firestore.IgnoreExtraProperties

@IgnoreExtraProperties
data class UserInfo(
    var favorites: ArrayList<String>? = null,
    var recently: String? = null
) {

    companion object {
        const val FIELD_FAVORITES = "favorites"
        const val FIELD_RECENTLY = "recently"
    }
}
