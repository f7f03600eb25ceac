/*
 * Turns a menu entry type into its localized title and subtitle by reading string resources from
 * the held Context. Each lookup happens when a property is read.
 */
package com.garlenex.siamdio.model

import android.content.Context
import com.garlenex.siamdio.R

data class AppMenuItem(val type: AppMenuItemType, val context: Context) {

    /**
     * This is a getter, so getString runs on every access and the value is never stored.
     */
    val name: String get() =
        when (type) {
            AppMenuItemType.popular -> {
                context.getString(R.string.menu_populars)
            }
            AppMenuItemType.favorite -> {
                context.getString(R.string.menu_favorites)
            }
            AppMenuItemType.like -> {
                context.getString(R.string.menu_likes)
            }
        }

    val subName: String get() =
        when (type) {
            AppMenuItemType.popular -> {
                context.getString(R.string.menu_populars_sub)
            }
            AppMenuItemType.favorite -> {
                context.getString(R.string.menu_favorites_sub)
            }
            AppMenuItemType.like -> {
                context.getString(R.string.menu_likes_sub)
            }
        }

    /**
     * Both when expressions are exhaustive, so adding a constant needs a branch in each.
     */
    enum class AppMenuItemType {
        popular,
        favorite,
        like
    }
}
