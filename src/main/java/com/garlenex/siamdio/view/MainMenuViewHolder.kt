/*
 * Binds one row of the main menu: it sets the row's title and subtitle, and fills the row's nested
 * RecyclerView with radios chosen by the menu item's type. Clicks on the menu button or the title
 * go to the listener. All radio data comes from RadioUtil.snapshots, and the favorites row also
 * reads UserManager's favorite ids.
 */
package com.garlenex.siamdio.view

import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.garlenex.siamdio.R
import com.garlenex.siamdio.adapter.FavoriteAdapter
import com.garlenex.siamdio.adapter.LikeAdapter
import com.garlenex.siamdio.adapter.MenuAdapter
import com.garlenex.siamdio.adapter.PopularAdapter
import com.garlenex.siamdio.model.AppMenuItem
import com.garlenex.siamdio.util.MarginItemDecoration
import com.garlenex.siamdio.util.UserManager
import com.google.firebase.example.fireeats.kotlin.model.Radio
import com.google.firebase.example.fireeats.kotlin.util.RadioUtil

class MainMenuViewHolder(var view: View, private val listener: MenuAdapter.OnAppMenuSelectedListener) : RecyclerView.ViewHolder(view) {
    /**
     * One shared instance, so bindFavorite and bindLike can remove it before adding it again;
     * without the removal, each rebind of a recycled holder would stack another 16 margin on every
     * item.
     */
    private val recyclerViewDecorate: MarginItemDecoration = MarginItemDecoration(16)
    private val titleTextView: TextView = this.view.findViewById(R.id.title_text_view)
    private val subTitleTextView: TextView = this.view.findViewById(R.id.sub_title_text_view)
    private val recyclerView: RecyclerView = this.view.findViewById(R.id.radio_menu_recycler_view)
    private val menuButton: ImageButton = this.view.findViewById(R.id.menu_button)

    fun bindData(menuItem: AppMenuItem) {
        titleTextView.text = menuItem.name
        subTitleTextView.text = menuItem.subName
        when (menuItem.type){
            AppMenuItem.AppMenuItemType.favorite -> bindFavorite()
            AppMenuItem.AppMenuItemType.like -> bindLike()
            AppMenuItem.AppMenuItemType.popular -> bindPopular()
            else -> {}
        }
        // Listeners are reset on every bind, so a recycled holder reports the item it now shows.
        // Both views report the same item.
        menuButton.setOnClickListener {
            listener.onAppMenuSelected(menuItem)
        }
        titleTextView.setOnClickListener {
            listener.onAppMenuSelected(menuItem)
        }
    }

    private fun bindFavorite() {
        recyclerView.removeItemDecoration(recyclerViewDecorate)
        recyclerView.addItemDecoration(recyclerViewDecorate)
        recyclerView.adapter = null
        recyclerView.layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false)
        val radios = arrayListOf<Radio>()
        // Looks up each favorite id in the snapshots, keeping the favorites' order and skipping
        // ids with no match. For example, favorites [b, x, a] with snapshots a and b give [b, a].
        for (favorite in UserManager.instance.favorites){
            val r = RadioUtil.snapshots.firstOrNull{ it.id == favorite}
            if (r != null){
                radios.add(r)
            }
        }
        recyclerView.adapter = FavoriteAdapter(radios)
    }

    private fun bindLike() {
        recyclerView.removeItemDecoration(recyclerViewDecorate)
        recyclerView.addItemDecoration(recyclerViewDecorate)
        recyclerView.adapter = null
        recyclerView.layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false)
        // Sorts a new list with the highest favorited count first, so counts 3, 7, 5 become 7, 5,
        // 3. The sort is stable, so ties keep their snapshot order.
        val sortedList = RadioUtil.snapshots.sortedByDescending { it.favorited }
        recyclerView.adapter = LikeAdapter(ArrayList(sortedList))
    }

    private fun bindPopular() {
        // The popular row lists vertically and is handed the snapshots list itself.
        recyclerView.layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = null
        recyclerView.adapter = PopularAdapter(RadioUtil.snapshots)
    }
}
